/*
 * Fetches live train positions for the station in stationCode through a chain of four calls. The
 * first service encrypts the station request and issues a token, the second service returns
 * encrypted realtime data, and the first service decrypts that data into positions. Each position
 * then becomes a Train whose station and destination identifiers are resolved through the
 * inherited directory. stationCode must be set before fetchTrains runs, and failures are reported
 * through the inherited failed and errorMessage fields.
 */
package app.trains;

import android.content.Context;

import com.meldavio.infokrl.api.InfoKrlService;
import com.meldavio.infokrl.api.KrlAccessService;
import com.meldavio.infokrl.api.dto.RealtimePosition;
import com.meldavio.infokrl.api.dto.RealtimePositionResponse;
import com.meldavio.infokrl.api.dto.TokenResponse;

import app.route.Station;
import app.route.StationDirectory;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

/**
 * The result of fetchTrains is never null. A failure leaves failed true and errorMessage set.
 */
public class RealtimeFetcher extends ApiClientBase {
    public RealtimeFetcher(Context context, StationDirectory aliasLookup) {
        super(context, aliasLookup);
    }

    public ArrayList<Train> fetchTrains() {
        Response<ResponseBody> realtimeResponse;
        List<RealtimePosition> positions;
        // failed starts false and is set true on any failure path, so it works as the failure
        // flag.
        this.failed = false;
        this.errorMessage = "";
        InfoKrlService infokrl = infoKrlRetrofit.create(InfoKrlService.class);
        KrlAccessService krlAccess = krlAccessRetrofit.create(KrlAccessService.class);

        try {
            // stationCode must be non-null here; it is upper-cased and embedded as the station_id
            // value of a JSON object before encryption.
            Response<String> stationCodeResponse = infokrl
                    .encrypt(String.format("{\"station_id\":\"%s\"}", stationCode.toUpperCase()))
                    .execute();

            Response<TokenResponse> tokenResponse = infokrl.getToken().execute();

            // Both the encryption call and the token call run before this check, so a failure of
            // either one skips the realtime request.
            if (stationCodeResponse.isSuccessful() && tokenResponse.isSuccessful() && tokenResponse.body() != null) {
                // get encrypted real-time raw data from KRL Access
                realtimeResponse = krlAccess.getRealtime(stationCodeResponse.body(),
                        tokenResponse.body().Token)
                        .execute();
                if (realtimeResponse.isSuccessful() && realtimeResponse.body() != null) {
                    // decrypt the data
                    Response<RealtimePositionResponse> realtimeStatusResponse =
                            infokrl.decrypt(realtimeResponse.body().string())
                                    .execute();
                    if (realtimeStatusResponse.isSuccessful() && realtimeStatusResponse.body() != null) {
                        positions = Arrays.asList(realtimeStatusResponse.body().RealtimePositions);
                    } else {
                        this.errorMessage =
                                realtimeStatusResponse.errorBody() != null ? realtimeStatusResponse.errorBody().string() : "Unknown error response";
                        this.failed = true;
                        positions = Collections.emptyList();
                    }
                } else {
                    this.errorMessage =
                            realtimeResponse.errorBody() != null ? realtimeResponse.errorBody().string() : "Unknown error getting real-time data from KRL Access";
                    this.failed = true;
                    positions = Collections.emptyList();
                }
            } else {
                // When both calls failed, the encryption message overwrites the token message
                // because it is assigned second. If neither call has an error body, errorMessage
                // stays empty while failed is true.
                if (tokenResponse.errorBody() != null)
                    this.errorMessage = "Unable to generate token: " + tokenResponse.errorBody().string();
                if (stationCodeResponse.errorBody() != null)
                    this.errorMessage = "Unable to encrypt request: " + stationCodeResponse.errorBody().string();
                this.failed = true;
                positions = Collections.emptyList();
            }
        } catch (IOException e) {
            // Any I/O failure in the chain, including reading a body or error body, ends up here
            // with the exception's message.
            this.errorMessage = e.getMessage();
            this.failed = true;
            positions = Collections.emptyList();
        }

        // build trains from the received positions
        if (positions != null && !positions.isEmpty()) {
            ArrayList<Train> trainList = new ArrayList<>();
            for (RealtimePosition position : positions) {
                Train train = new Train();
                train.setPosition(position.Position);
                train.hasDeparted = position.HasDeparted;
                train.carriages = position.Carriages;
                train.trainCode = position.TrainCode.toUpperCase();
                train.atStation = position.At;
                train.destination = position.To;
                train.parseRouteCode(position.RouteCode);

                try {
                    // A null Lane gives lane 0 with hasLane true. Only a non-numeric Lane leaves
                    // hasLane false, with lane at its constructor default of 0.
                    train.lane = position.Lane != null ? Integer.parseInt(position.Lane) : 0;
                    train.hasLane = true;
                } catch (NumberFormatException e) {
                }

                // resolve station identifiers through the directory
                Station station = aliasLookup.findStation(train.atStation);
                Station dest = aliasLookup.findStation(train.destination);
                // Identifiers the directory cannot resolve keep the raw At and To text. Resolved
                // ones are replaced by the directory code, and destinationRoute overwrites the
                // value set by parseRouteCode.
                if (station != null) {
                    train.atStation = station.code;
                    train.stationAlias = station.title;
                }

                if (dest != null) {
                    train.destination = dest.code;
                    train.destinationRoute = dest.upperName;
                }

                trainList.add(train);
            }
            return trainList;
        } else {
            return new ArrayList<>();
        }
    }
}
