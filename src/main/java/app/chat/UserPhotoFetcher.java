/*
 * Asks the server for a user's photo, caches the record through the repository and returns its
 * URL, giving null on any failure. The service proxy is built once in the constructor and reused.
 */
package app.chat;

import com.meldavio.infokrl.api.InfoKrlService;
import com.meldavio.infokrl.api.dto.UserPhoto;

import app.chat.store.UserPhotoRepository;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UserPhotoFetcher {

    public final InfoKrlService service;
    public UserPhotoRepository photoRepository;

    public UserPhotoFetcher(Retrofit retrofit, UserPhotoRepository photoRepository) {
        this.service = retrofit.create(InfoKrlService.class);
        this.photoRepository = photoRepository;
    }

    public String fetchPhotoUrl(String userId) {

        try {

            Call<UserPhoto> call = this.service.userPhoto(userId);

            Response<UserPhoto> res = call.execute();

            if (res.isSuccessful()) {
                UserPhoto photo = res.body();
                if (photo != null) {

                    // Filling in the requested id lets savePhoto, which drops records without one,
                    // still cache the photo.
                    if (photo.UserId == null || photo.UserId.equals("")) {
                        photo.UserId = userId;
                    }

                    this.photoRepository.savePhoto(photo);

                    // The URL is returned as received, while the repository stores the result of
                    // UserPhoto.cleanPhoto, so the two can differ.
                    return photo.PhotoUrl;
                }
            }

            // An unsuccessful response, an empty body and an IO failure all give null, so callers
            // cannot tell them apart.
            return null;

        } catch (IOException e) {
            return null;
        }
    }
}
