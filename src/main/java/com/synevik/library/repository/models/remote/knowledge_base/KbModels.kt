/*
 * Small knowledge-base answers: a rating's id and a sign-in token.
 */
package com.synevik.library.repository.models.remote.knowledge_base

class NKbRatingResponse(val data: Data? = null) {
    class Data(val id: Int? = null)
}

class NKbToken(val token: String? = null)
