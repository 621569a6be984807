/*
 * Field constants, each paired with a fixed key string returned by getValue; for example,
 * TIMESTAMP gives clienttimestamp.
 */
package co.ixleza.sdk;

public enum EventField {

  NAME("name"),
  WEBSITE_ID("websiteid"),
  TIMESTAMP("clienttimestamp"),
  DEVICE_ID("deviceid"),
  PAGE_VIEW_ID("pageviewid"),
  SEQUENCE_ID("sequenceid"),
  ATTRIBUTES("attributes");

  private final String value;

  EventField(String value) {
    this.value = value;
  }

  public final String getValue() {
    return value;
  }
}
