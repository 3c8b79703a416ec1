package com.tordetix.android.Models.Message;

/**
 * Declares no fields or methods, so instances carry no data.
 */
public class Message {
}
