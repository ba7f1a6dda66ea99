/*
 * Realtime reply holding a total count and the array of train positions.
 */
package com.meldavio.infokrl.api.dto;

public class RealtimePositionResponse {
    public int Total;
    public RealtimePosition[] RealtimePositions;
}
