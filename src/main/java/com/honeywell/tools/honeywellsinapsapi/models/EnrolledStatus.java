package com.honeywell.tools.honeywellsinapsapi.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.honeywell.tools.honeywellsinapsapi.constants.IConstants;

import java.lang.reflect.Type;

public final class EnrolledStatus implements IConstants {
  private boolean mEnrolled;

  @Override
  public String toString() {
    return "EnrolledStatus{" +
        "mEnrolled='" + mEnrolled + '\'' +
        '}';
  }

  public final class EnrolledStatusDeserializer implements JsonDeserializer<EnrolledStatus> {
    @Override
    public EnrolledStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {

      JsonObject jsonObject = json.getAsJsonObject();

      final EnrolledStatus pojo = new EnrolledStatus();

      if (!jsonObject.get("enrolled").isJsonNull()) {
        pojo.mEnrolled = jsonObject.get("enrolled").getAsBoolean();
      }

      return pojo;
    }
  }
}
