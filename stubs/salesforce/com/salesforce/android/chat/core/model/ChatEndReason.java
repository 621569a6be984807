// Stand-in for the Salesforce chat SDK, which no registry serves.
package com.salesforce.android.chat.core.model;

public enum ChatEndReason {
  EndedByClient
}
