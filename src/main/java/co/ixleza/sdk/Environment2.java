/*
 * Declares two environment constants, STAGING and PROD, and no other members.
 */
package co.ixleza.sdk;

public enum Environment2 {

  STAGING,
  PROD,
  ;
}
