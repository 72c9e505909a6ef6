/*
 * Firebase Cloud Messaging service subclass that adds no behaviour of its own.
 */
package com.talrovo.rac;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
}
