/*
 * Timetable version stamp; CreatedAt starts as an empty string, not null.
 */
package com.meldavio.infokrl.api.dto;

public class TimetableVersion {
    public String CreatedAt = "";
}
