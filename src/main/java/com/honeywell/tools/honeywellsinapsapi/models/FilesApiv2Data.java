package com.honeywell.tools.honeywellsinapsapi.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.honeywell.tools.honeywellsinapsapi.constants.IConstants;

import java.lang.reflect.Type;

public final class FilesApiv2Data implements IConstants {
  private String mFileUrl, mChecksum, mChecksumAlgorithm;

  private long mSize;

  private int mStatusCode;

  public String getFileUrl() {
    return mFileUrl;
  }

  public String getChecksum() {
    return mChecksum;
  }

  public String getChecksumAlgorithm() {
    return mChecksumAlgorithm;
  }

  public long getSize() {
    return mSize;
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
        "mFileUrl='" + mFileUrl + '\'' +
        ", mChecksum='" + mChecksum + '\'' +
        ", mChecksumAlgorithm='" + mChecksumAlgorithm + '\'' +
        ", mSize='" + mSize + '\'' +
        ", mStatusCode='" + mStatusCode + '\'' +
        '}';
  }

  public final class FilesApiv2DataDeserializer implements JsonDeserializer<FilesApiv2Data> {
    @Override
    public FilesApiv2Data deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {

      JsonObject jsonObject = json.getAsJsonObject();

      final FilesApiv2Data pojo = new FilesApiv2Data();
      pojo.mFileUrl = "";
      pojo.mChecksum = "";
      pojo.mChecksumAlgorithm = "";

      if (!jsonObject.get("fileUrl").isJsonNull()) {
        pojo.mFileUrl = jsonObject.get("fileUrl").getAsString();
      }

      if (!jsonObject.get("checksum").isJsonNull()) {
        pojo.mChecksum = jsonObject.get("checksum").getAsString();
      }

      if (!jsonObject.get("checksumAlgorithm").isJsonNull()) {
        pojo.mChecksumAlgorithm = jsonObject.get("checksumAlgorithm").getAsString();
      }

      if (!jsonObject.get("size").isJsonNull()) {
        pojo.mSize = jsonObject.get("size").getAsLong();
      }

      return pojo;
    }
  }
}
