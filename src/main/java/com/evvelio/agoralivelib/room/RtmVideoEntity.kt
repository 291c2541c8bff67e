/*
 * Mutable data holder for one participant's video state: ids, name, audio and video flags, host
 * and write rights, position index, award count and mirroring.
 */
package com.evvelio.agoralivelib.room

import com.evvelio.uicorelib.utils.DontProguardClass

/**
 * Every field except closeMirror is nullable, so readers must handle absent values, while
 * closeMirror always needs a value when an instance is built.
 */
@DontProguardClass
data class RtmVideoEntity(var uid: String?,
                          var vuid: String?,
                          var username: String?,
                          var disableAudio: Boolean?,
                          var disableVideo: Boolean?,
                          var isAllowAudio: Boolean?,
                          var isAllowVideo: Boolean?,
                          var isHost: Boolean?,
                          var index: Int?,
                          var canWrite: Boolean?,
                          var award: Int?,
                          var closeMirror: Boolean)
