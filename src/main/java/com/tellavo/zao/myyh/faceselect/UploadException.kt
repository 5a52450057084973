/*
 * Base exception for upload errors, carrying a message for its subclasses.
 */
package com.tellavo.zao.myyh.faceselect

open class UploadException(message: String) : Exception(message)
