// Stand-in for io.rong.message.ContactNotificationMessage (a chat service, not rebuilt): a contact (friend request) notification.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ContactNotificationMessage extends MessageContent {
}
