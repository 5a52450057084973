/*
 * Parcelable error value holding a code and a message, built through ErrorBuilder and serialized
 * to JSON under the keys code and message. SUCCESS and USER_CANCEL are shared ready-made
 * instances; the private no-argument constructor leaves construction to the builder and to the
 * Parcel path.
 */
package com.tellavo.zao.ui.web.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An error reason for selecting file or uploading file.
 *
 * 错误代码，以及文件验证失败时的原因
 */
public class Error implements Parcelable {

  @SerializedName("code")
  private int code;
  @SerializedName("message")
  private String message;

  /**
   * Code 0 marks success and -1 marks a user cancel; both instances are built once when the class
   * loads.
   */
  public static Error SUCCESS = ErrorBuilder.create().withCode(0).withMessage("success").build();
  public static Error USER_CANCEL = ErrorBuilder.create().withCode(-1).withMessage("user_cancel").build();

  private Error() {

  }

  /**
   * Reads the fields in the same order that writeToParcel writes them, int first and then string;
   * changing one order without the other corrupts the restored error.
   */
  protected Error(Parcel in) {
    this.code = in.readInt();
    this.message = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.code);
    dest.writeString(this.message);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Lets Android recreate an Error from a Parcel through the protected constructor and allocate
   * typed arrays of it.
   */
  public static final Parcelable.Creator<Error> CREATOR = new Parcelable.Creator<Error>() {
    @Override
    public Error createFromParcel(Parcel source) {
      return new Error(source);
    }

    @Override
    public Error[] newArray(int size) {
      return new Error[size];
    }
  };

  /**
   * Fields left unset default to code 0 and a null message.
   */
  public static final class ErrorBuilder {
    private int code;
    private String message;


    private ErrorBuilder() {
    }

    public static ErrorBuilder create() {
      return new ErrorBuilder();
    }

    public ErrorBuilder withCode(int code) {
      this.code = code;
      return this;
    }

    public ErrorBuilder withMessage(String message) {
      this.message = message;
      return this;
    }

    public Error build() {
      Error error = new Error();
      error.code = this.code;
      error.message = this.message;
      return error;
    }
  }
}
