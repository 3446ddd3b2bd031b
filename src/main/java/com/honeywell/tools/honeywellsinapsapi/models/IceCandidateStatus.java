/*
 * Turns a JSON response with "turnUris", "userName" and "secretKey" into STUN and TURN connection
 * details held in a StunTurnInformation. The deserializer resets the four strings to "" and
 * overwrites each one only when its JSON value is not null, so readers get "" rather than null for
 * those. isEmpty reports whether none of the four was supplied.
 */
package com.honeywell.tools.honeywellsinapsapi.models;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.honeywell.tools.honeywellsinapsapi.constants.IConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class IceCandidateStatus implements IConstants {
  private static final boolean DBG = false;

  /**
   * A default instance has all four strings null, which isEmpty still counts as empty, and the
   * deserializer replaces it with a fresh instance.
   */
  private StunTurnInformation mStunTurnInformation = new StunTurnInformation();

  public StunTurnInformation getStunTurnInformation() {
    return mStunTurnInformation;
  }

  @Override
  public String toString() {
    return "IceCandidateStatus{" +
        ", mStunTurnInformation=" + mStunTurnInformation.toString() +
        '}';
  }

  public final class StunTurnInformation {
    private String mStunURL, mTurnURL, mUser, mPwd;

    private StunTurnInformation() {
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so this is true both for a default instance and
     * for a deserialized one with nothing filled in, and a single non-empty field makes it false.
     */
    public boolean isEmpty() {
      return TextUtils.isEmpty(mStunURL)
          && TextUtils.isEmpty(mTurnURL)
          && TextUtils.isEmpty(mUser)
          && TextUtils.isEmpty(mPwd);
    }

    public String getStunURL() {
      return mStunURL;
    }

    public String getTurnURL() {
      return mTurnURL;
    }

    public String getUser() {
      return mUser;
    }

    public String getPwd() {
      return mPwd;
    }

    @Override
    public String toString() {
      return "StunTurnInformation{" +
          "mStunURL='" + mStunURL + '\'' +
          "mTurnURL='" + mTurnURL + '\'' +
          ", mUsr='" + mUser + '\'' +
          ", mPwd='" + mPwd + '\'' +
          '}';
    }
  }

  public class IceCandidateStatusDeserializer implements JsonDeserializer<IceCandidateStatus> {

    @Override
    public IceCandidateStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

      JsonObject jsonObject = json.getAsJsonObject();

      IceCandidateStatus pojo = new IceCandidateStatus();

      pojo.mStunTurnInformation = new StunTurnInformation();
      pojo.mStunTurnInformation.mStunURL = "";
      pojo.mStunTurnInformation.mTurnURL = "";
      pojo.mStunTurnInformation.mUser = "";
      pojo.mStunTurnInformation.mPwd = "";

      // Each array element is read with getAsString, so every entry has to be a JSON primitive.
      if (!jsonObject.get("turnUris").isJsonNull()) {
        JsonArray jsonArray = jsonObject.get("turnUris").getAsJsonArray();
        List<String> itemList = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
          itemList.add(jsonArray.get(i).getAsString());
        }

        // The first URI is the STUN server, the second the TURN server
        if (itemList.size() >= 2) {
          pojo.mStunTurnInformation.mStunURL = itemList.get(0);
          pojo.mStunTurnInformation.mTurnURL = itemList.get(1);
        }
      }

      // userName and secretKey are read independently of the URI list, so the credentials can be
      // set even when both URLs stay "".
      if (!jsonObject.get("userName").isJsonNull()) {
        pojo.mStunTurnInformation.mUser = jsonObject.get("userName").getAsString();
      }

      if (!jsonObject.get("secretKey").isJsonNull()) {
        pojo.mStunTurnInformation.mPwd = jsonObject.get("secretKey").getAsString();
      }

      return pojo;
    }
  }
}
