/*
 * Three chat kinds; their ordinals are the numbers that ChatGroupContract writes.
 */
package com.mivetec.omcs.mulitChat;

/**
 * The kind of a chat group. Audio gives each member a microphone, Video a microphone and a
 * camera, Text neither.
 */
public enum ChatType {
    Audio,
    Video,
    Text
}
