package com.honeywell.tools.ssclient.opintel.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;

/**
 * One row of the DataPoints table: a named value with its quality, timestamp and the upload
 * locations (a bit set, 0 when nothing is left to upload) it is still bound for.
 * The numeric arguments of the constructors that have no column are not kept.
 */
@Entity(tableName = "DataPoints", indices = {@Index("name")})
public class DataPoint {
    @PrimaryKey(autoGenerate = true)
    private long id;
    @NonNull
    private String name;
    @NonNull
    private String value;
    @NonNull
    private String quality = "";
    @NonNull
    private String timestamp = "";
    private int uploadTo;

    public DataPoint(long id, String name, String value, long unusedLong, int unusedInt) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public DataPoint(long id, String name, int uploadTo, String value, int unusedInt1, int unusedInt2) {
        this(id, name, value, 0L, 0);
        this.uploadTo = uploadTo;
    }

    public DataPoint(long id, String name, String value, long unusedLong, int unusedInt,
                     String quality, int uploadTo, boolean unusedBoolean) {
        this(id, name, uploadTo, value, 0, 0);
        this.quality = quality;
    }

    public long getId() { return id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }

    public void setValueFromInt(int value) { this.value = String.valueOf(value); }

    public void setValueFromLong(long value) { this.value = String.valueOf(value); }

    public void setValueFromFloat(float value) { this.value = String.valueOf(value); }

    public String getQuality() { return quality; }

    public void setQuality(String quality) { this.quality = quality; }

    public String getTimeStamp() { return timestamp; }

    public void setTimeStamp(String timestamp) { this.timestamp = timestamp; }

    /**
     * Stamps the point with the current time in UTC.
     */
    public void updateTimeStamp() { this.timestamp = TimestampHelpers.getTimestampWithUTCOffset(); }

    public int getUploadTo() { return uploadTo; }

    public void setUploadTo(int uploadTo) { this.uploadTo = uploadTo; }

    @Override
    public String toString() {
        return "DataPoint{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", quality='" + quality + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", uploadTo=" + uploadTo +
                '}';
    }
}
