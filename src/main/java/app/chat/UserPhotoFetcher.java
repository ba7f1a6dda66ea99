package app.chat;

import com.meldavio.infokrl.api.InfoKrlService;
import com.meldavio.infokrl.api.dto.UserPhoto;

import app.chat.store.UserPhotoRepository;

import java.io.IOException;

import m.a0;
import m.b0;

/**
 * Fetches a user's photo URL and caches it in the photo store.
 */
public class UserPhotoFetcher {

    public final InfoKrlService service;
    public UserPhotoRepository photoRepository;

    public UserPhotoFetcher(b0 retrofit, UserPhotoRepository photoRepository) {
        this.service = retrofit.b(InfoKrlService.class);
        this.photoRepository = photoRepository;
    }

    /**
     * Returns null for any failure: a non-success response, an empty body or an I/O error. Runs
     * synchronously.
     */
    public String fetchPhotoUrl(String userId) {

        try {

            m.d_2<UserPhoto> call = this.service.userPhoto(userId);

            a0<UserPhoto> res = call.a();

            if (res.a()) {
                UserPhoto photo = res.b;
                if (photo != null) {

                    // savePhoto ignores photos without a UserId, so the requested id is filled in
                    // to make sure the photo gets stored.
                    if (photo.UserId == null || photo.UserId.equals("")) {
                        photo.UserId = userId;
                    }

                    this.photoRepository.savePhoto(photo);

                    return photo.PhotoUrl;
                }
            }

            return null;

        } catch (IOException e) {
            return null;
        }
    }
}
