/*
 * React Native bridge module whose startChat call, from JavaScript, opens a Salesforce Live Agent
 * chat. On the UI queue thread, startChat builds a chat configuration with three required prechat
 * fields (first name, last name, email) and a fixed subject. It defines a Case entity and a
 * Contact entity linked to that case, then asks the chat UI to create a client asynchronously.
 * When the client arrives, the result handler stores it, registers this module for session events
 * and starts the session on the current activity. The shared fields chatClient and creatingClient
 * stop a second chat from starting until onSessionEnded clears chatClient.
 */
package com.zalrenex.live_chat_module;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.salesforce.android.chat.core.ChatConfiguration;
import com.salesforce.android.chat.core.SessionStateListener;
import com.salesforce.android.chat.core.model.ChatEndReason;
import com.salesforce.android.chat.core.model.ChatEntity;
import com.salesforce.android.chat.core.model.ChatEntityField;
import com.salesforce.android.chat.core.model.ChatSessionState;
import com.salesforce.android.chat.core.model.ChatUserData;
import com.salesforce.android.chat.ui.ChatUI;
import com.salesforce.android.chat.ui.ChatUIClient;
import com.salesforce.android.chat.ui.ChatUIConfiguration;
import com.salesforce.android.chat.ui.model.PreChatTextInputField;
import com.salesforce.android.service.common.utilities.control.Async;

/**
 * The module itself is the SessionStateListener registered on each new client, so session events
 * arrive in the two callbacks at the end of the class.
 */
public class LiveChatModule extends ReactContextBaseJavaModule implements SessionStateListener {
  private final ReactApplicationContext reactContext;
  private static final String LOG_TAG = "AAP_MOBILE:LiveChatModule";
  /**
   * Set only by the createClient result handler and cleared by onSessionEnded; while it is
   * non-null, startChat does nothing.
   */
  private ChatUIClient chatClient;
  /** Set while a client is being created, so that a startChat meanwhile does nothing too. */
  private boolean creatingClient;

  LiveChatModule(ReactApplicationContext context) {
    super(context);
    reactContext = context;
  }

  /**
   * A new builder is made on every call, so a visitor name set during one startChat never carries
   * over to the next; note the constructor takes the button ID before the deployment ID.
   */
  private ChatConfiguration.Builder getChatConfigurationBuilder() {
    final String liveAgentPod = "d.la4-c4-ph2.salesforceliveagent.com";
    final String organizationId = "YOUR_ORGANIZATION_ID";
    final String deploymentId = "YOUR_DEPLOYMENT_ID";
    final String buttonId = "YOUR_BUTTON_ID";

    return new ChatConfiguration.Builder(organizationId, buttonId, deploymentId, liveAgentPod);
  }

  /**
   * Every entity field built here has find, exact-match and create turned on, so Case and Contact
   * fields all use the same record-matching settings.
   */
  private ChatEntityField buildChatEntityField(String fieldName, ChatUserData data) {
    return new ChatEntityField.Builder()
        .doFind(true)
        .isExactMatch(true)
        .doCreate(true)
        .build(fieldName, data);
  }

  /**
   * A non-null firstName pre-fills the required field; null leaves it empty for the visitor to
   * type, with the same prompt and label either way.
   */
  private ChatUserData buildFirstNameChatUserData(String firstName) {
    if (firstName != null) {
      return new PreChatTextInputField.Builder()
          .required(true)
          .initialValue(firstName)
          .build("Please enter your first name", "First Name");
    }

    return new PreChatTextInputField.Builder()
        .required(true)
        .build("Please enter your first name", "First Name");
  }

  /**
   * Same pattern as the first-name field: non-null lastName becomes the initial value, null gives
   * an empty required field.
   */
  private ChatUserData buildLastNameChatUserData(String lastName) {
    if (lastName != null) {
      return new PreChatTextInputField.Builder()
          .required(true)
          .initialValue(lastName)
          .build("Please enter your last name", "Last Name");
    }

    return new PreChatTextInputField.Builder()
        .required(true)
        .build("Please enter your last name", "Last Name");
  }

  /**
   * Same pattern again for email: only a non-null value is pre-filled.
   */
  private ChatUserData buildEmailChatUserData(String email) {
    if (email != null) {
      return new PreChatTextInputField.Builder()
          .required(true)
          .initialValue(email)
          .build("Please enter your email", "Email");
    }

    return new PreChatTextInputField.Builder()
        .required(true)
        .build("Please enter your email", "Email");
  }

  /**
   * Config and client creation run on the UI queue thread; a call made while a client exists or is
   * being created is ignored.
   */
  @ReactMethod
  public void startChat(final String firstName, final String lastName, final String email) {
    // The guard, the flag updates and all building happen inside this runnable, on the UI queue
    // thread, not on the bridge thread that called startChat.
    Runnable createChatClient = new Runnable() {
      @Override
      public void run() {
        if (chatClient != null || creatingClient) {
          return;
        }
        // Set before the asynchronous createClient, so a startChat arriving before the result
        // handler runs returns at the guard instead of creating a second client.
        creatingClient = true;

        ChatConfiguration.Builder chatConfigurationBuilder = getChatConfigurationBuilder();

        // Only the first name becomes the visitor name; lastName and email reach the agent through
        // the prechat fields alone.
        if (firstName != null) {
          chatConfigurationBuilder.visitorName(firstName);
        }

        // The subject is a fixed value, not a PreChatTextInputField, so the visitor is never asked
        // for it; it fills the Case's Subject field below.
        ChatUserData subjectData = new ChatUserData("Subject", "Chat Session", false, new String[0]);

        ChatEntity caseEntity = new ChatEntity.Builder()
            .showOnCreate(true)
            .linkToTranscriptField("Case")
            .addChatEntityField(buildChatEntityField("Subject", subjectData))
            .build("Case");

        ChatUserData firstNameChatUserData = buildFirstNameChatUserData(firstName);
        ChatUserData lastNameChatUserData = buildLastNameChatUserData(lastName);
        ChatUserData emailChatUserData = buildEmailChatUserData(email);

        // Built after caseEntity because it links to it: the new or found Contact is written into
        // the case's ContactId field.
        ChatEntity contactEntity = new ChatEntity.Builder()
            .showOnCreate(true)
            .linkToTranscriptField("Contact")
            .linkToAnotherSalesforceObject(caseEntity, "ContactId")
            .addChatEntityField(buildChatEntityField("FirstName", firstNameChatUserData))
            .addChatEntityField(buildChatEntityField("LastName", lastNameChatUserData))
            .addChatEntityField(buildChatEntityField("Email", emailChatUserData))
            .build("Contact");

        // The same ChatUserData objects feed the prechat form and the entity fields, so what the
        // visitor enters is what gets matched or created.
        chatConfigurationBuilder
            .chatUserData(firstNameChatUserData, lastNameChatUserData, emailChatUserData, subjectData)
            .chatEntities(caseEntity, contactEntity);

        ChatUI.configure(ChatUIConfiguration
            .create(chatConfigurationBuilder.build()))
            .createClient(reactContext)
            .onResult(new Async.ResultHandler<ChatUIClient>() {
              @Override
              public void handleResult(Async<?> async, ChatUIClient client) {
                // Client and flag are updated only here, on success; the session starts only after
                // the listener is attached, so state changes from the start are logged.
                chatClient = client;
                creatingClient = false;
                client.addSessionStateListener(LiveChatModule.this);
                client.startChatSession(getCurrentActivity());
              }
            });
      }
    };
    // Queues the work and returns at once; the chat opens later, when the runnable and then the
    // result handler have run.
    reactContext.runOnUiQueueThread(createChatClient);
  }

  @Override
  public String getName() {
    return "LiveChatModule";
  }

  @Override
  public void onSessionStateChange(ChatSessionState chatSessionState) {
    String logMessage = "Live Chat state changed to: " + chatSessionState.toString();
    Log.d(LOG_TAG, logMessage);
  }

  @Override
  public void onSessionEnded(ChatEndReason chatEndReason) {
    String logMessage = "Live Chat ended due to: " + chatEndReason.toString();
    Log.d(LOG_TAG, logMessage);
    // Clearing the client is what lets a later startChat create a fresh one.
    chatClient = null;
  }
}
