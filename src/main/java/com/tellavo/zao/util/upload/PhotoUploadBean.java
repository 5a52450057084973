/*
 * Subclasses FileLink without adding members, giving a separate type with identical fields.
 */
package com.tellavo.zao.util.upload;

import com.tellavo.zao.ui.web.bean.FileLink;

public class PhotoUploadBean extends FileLink {

}
