package com.zalrenex.live_chat_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.salesforce.android.chat.core.ChatConfiguration;
import com.salesforce.android.chat.core.model.ChatEntity;
import com.salesforce.android.chat.core.model.ChatUserData;
import com.salesforce.android.chat.ui.ChatUIClient;
import com.zalrenex.example.ExampleHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveChatModuleTest {

  @Test
  public void startsOneChatAtATimeWithTheVisitorsDetails() {
    try (ExampleHost host = new ExampleHost()) {
      LiveChatModule module = (LiveChatModule) host.modules(new LiveChatPackage()).get(0);
      module.startChat("Ana", "Diaz", "ana@example.com");
      host.runUiQueue();
      ChatUIClient first = ChatUIClient.getActiveClient();
      ChatConfiguration configuration = first.getConfiguration();
      assertEquals("Ana", configuration.getVisitorName());
      assertEquals(Arrays.asList("Ana", "Diaz", "ana@example.com", "Chat Session"), values(configuration.getChatUserData()));
      ChatEntity contact = configuration.getChatEntities().get(1);
      assertSame(configuration.getChatEntities().get(0), contact.getLinkedEntity());
      assertSame(configuration.getChatUserData().get(2), contact.getChatEntityFields().get(2).getChatUserData());

      module.startChat("Bob", null, null);
      host.runUiQueue();
      assertSame(first, ChatUIClient.getActiveClient());

      first.endChatSession();
      module.startChat(null, "Diaz", null);
      // A call made before that client arrives is ignored too.
      module.startChat("Bob", null, null);
      host.runUiQueue();
      ChatUIClient second = ChatUIClient.getActiveClient();
      assertNotSame(first, second);
      assertNull(second.getConfiguration().getVisitorName());
      assertEquals(Arrays.asList(null, "Diaz", null, "Chat Session"), values(second.getConfiguration().getChatUserData()));
    }
  }

  private static List<Object> values(List<ChatUserData> chatUserData) {
    List<Object> values = new ArrayList<>();
    for (ChatUserData data : chatUserData) {
      values.add(data.getValue());
    }
    return values;
  }
}
