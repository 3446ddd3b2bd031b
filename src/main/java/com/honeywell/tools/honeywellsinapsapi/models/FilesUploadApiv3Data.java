/*
 * Holds the result of a file-upload API response: an id, an upload post URL, a URL-parts string
 * and a status code. The nested deserializer fills the three strings from a JSON object, starting
 * each at "" so a JSON null leaves an empty string rather than null. The status code is not read
 * from JSON and is set afterwards through setStatusCode.
 */
package com.honeywell.tools.honeywellsinapsapi.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.honeywell.tools.honeywellsinapsapi.constants.IConstants;

import java.lang.reflect.Type;

public final class FilesUploadApiv3Data implements IConstants {
  /**
   * All three are null on an instance made with the default constructor, and the deserializer sets
   * each to a non-null string.
   */
  private String mId, mUploadPostUrl, mUrlParts;

  private int mStatusCode;

  public String getId() {
    return mId;
  }

  public String getUploadPostUrl() {
    return mUploadPostUrl;
  }

  public String getUrlParts() {
    return mUrlParts;
  }

  public int getStatusCode() {
    return mStatusCode;
  }

  public void setStatusCode(int statusCode) {
    mStatusCode = statusCode;
  }

  @Override
  public String toString() {
    return "FilesApiv2Data{" +
        "mId='" + mId + '\'' +
        ", mUploadPostUrl='" + mUploadPostUrl + '\'' +
        ", mUrlParts='" + mUrlParts + '\'' +
        ", mStatusCode='" + mStatusCode + '\'' +
        '}';
  }


  public final class FilesUploadApiv3DataDeserializer implements JsonDeserializer<FilesUploadApiv3Data> {
    @Override
    public FilesUploadApiv3Data deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {

      // getAsJsonObject throws IllegalStateException if the element is not a JSON object.
      JsonObject jsonObject = json.getAsJsonObject();

      final FilesUploadApiv3Data pojo = new FilesUploadApiv3Data();
      pojo.mId = "";
      pojo.mUploadPostUrl = "";
      pojo.mUrlParts = "";

      if (!jsonObject.get("id").isJsonNull()) {
        pojo.mId = jsonObject.get("id").getAsString();
      }

      if (!jsonObject.get("uploadPostUrl").isJsonNull()) {
        pojo.mUploadPostUrl = jsonObject.get("uploadPostUrl").getAsString();
      }

      if (!jsonObject.get("urlParts").isJsonNull()) {
        // toString is used instead of getAsString so the raw JSON text of the value is kept, and
        // an array such as ["a","b"] is stored as exactly that text.
        pojo.mUrlParts = jsonObject.get("urlParts").toString();
      }

      return pojo;
    }
  }
}
