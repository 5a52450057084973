/*
 * Wraps one non-null content string, which ShareModel reads from its code key.
 */
package com.tellavo.zao.models.share

class ShareCodeModel(var content: String)
