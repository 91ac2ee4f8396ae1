package com.synevik.library.repository.remote.messages.model

/** A knowledge-base article as it is attached to a message. */
class KbOutModel(val id: Int, val title: String?, val text: String?)
