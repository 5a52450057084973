/*
 * Upload error whose message is required and exposed as a property.
 */
package com.tellavo.zao.myyh.faceselect

class UploadFailedException(override val message: String) : UploadException(message)
