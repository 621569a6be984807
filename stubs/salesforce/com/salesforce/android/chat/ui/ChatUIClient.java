// Stand-in for the Salesforce chat SDK, which no registry serves.
package com.salesforce.android.chat.ui;

import android.app.Activity;

import com.salesforce.android.chat.core.ChatConfiguration;
import com.salesforce.android.chat.core.SessionStateListener;
import com.salesforce.android.chat.core.model.ChatEndReason;
import com.salesforce.android.chat.core.model.ChatSessionState;

import java.util.ArrayList;
import java.util.List;

/** Runs one chat session at a time; there is no agent, so the session ends only through endChatSession. */
public class ChatUIClient {
  private static ChatUIClient activeClient;
  private final ChatConfiguration configuration;
  private final List<SessionStateListener> listeners = new ArrayList<>();

  ChatUIClient(ChatConfiguration configuration) {
    this.configuration = configuration;
  }

  /** The client whose session is running, or null. */
  public static ChatUIClient getActiveClient() {
    return activeClient;
  }

  public ChatConfiguration getConfiguration() {
    return configuration;
  }

  public void addSessionStateListener(SessionStateListener listener) {
    listeners.add(listener);
  }

  public void startChatSession(Activity activity) {
    activeClient = this;
    changeState(ChatSessionState.Connecting);
    changeState(ChatSessionState.Connected);
  }

  public void endChatSession() {
    if (activeClient != this) {
      return;
    }
    activeClient = null;
    changeState(ChatSessionState.Disconnected);
    for (SessionStateListener listener : new ArrayList<>(listeners)) {
      listener.onSessionEnded(ChatEndReason.EndedByClient);
    }
  }

  private void changeState(ChatSessionState state) {
    for (SessionStateListener listener : new ArrayList<>(listeners)) {
      listener.onSessionStateChange(state);
    }
  }
}
