/*
 * Declares the app's HTTP calls to its music service through Retrofit. They cover cover uploads
 * and generation, voice training and timbre matching, song search, suggestions and tags, and sound
 * separation. Further calls handle feedback, balance, offer-code redeem, push-token binding and
 * event tracking. Most calls carry an "api" header that names the call, and many pass the device
 * imei and a keyfrom query value. Results come back as the decoded type, mostly wrapped in
 * ApiResponse. The nested defaults class fills in those common values for three status calls and
 * then delegates to the interface.
 */
package app.ralnerix.api;

import app.facebook.FacebookEvent;
import app.ui.ApiResponse;
import app.ui.DeviceInfo;
import app.util.AppConfig;

import com.cydetro.ralnerix.room.GenerationList;
import com.cydetro.ralnerix.room.MediaRecord;
import com.cydetro.ralnerix.room.SeparationList;
import com.cydetro.ralnerix.room.SongEntity;
import com.cydetro.ralnerix.room.TrainStatusList;
import com.cydetro.ralnerix.room.VoiceTrainEntity;

import java.util.List;

import kotlin.coroutines.Continuation;

import model.TagList;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import search.BalanceInfo;
import search.TermAnalysis;
import search.TrainInfo;

import song.InitialPadding;
import song.SearchResult;

import timbre.TimbreInfo;

/**
 * Each method is a Kotlin suspend function in JVM form. The trailing Continuation is resumed with
 * the result, and the Object return is either that result or the coroutine suspension marker.
 * Kotlin callers see plain suspend functions.
 */
public interface CoverApi {

    // ==================== Generation ====================

    @Headers(value = "api:cover-upload")
    @POST(value = "/intermusic/api/cover/upload")
    Object uploadCover(@Body @NotNull okhttp3.RequestBody body,
                       @NotNull Continuation<? super ApiResponse<Object>> continuation);

    /**
     * Lists generations with imei and keyfrom as the only query values, so this call takes no page
     * or size argument.
     */
    @GET(value = "/intermusic/api/cover/generate/status/list")
    @Headers(value = "api:generation-list")
    Object getGenerationList(@Query(value = "imei") @NotNull String imei,
                             @Query(value = "keyfrom") @NotNull String keyfrom,
                             @NotNull Continuation<? super ApiResponse<GenerationList>> continuation);

    /**
     * Posts a request body built by the caller and returns the created song entry as a SongEntity.
     */
    @Headers(value = "api:generate")
    @POST(value = "/intermusic/api/cover/generate")
    Object generateCover(@Body @NotNull okhttp3.RequestBody body,
                         @NotNull Continuation<? super ApiResponse<SongEntity>> continuation);

    /**
     * Polls one generation by its path id. Retrofit turns the boolean into text, so detail=true
     * appears in the URL as ?detail=true next to imei and keyfrom.
     */
    @GET(value = "/intermusic/api/cover/generate/status/{generationId}")
    @Headers(value = "api:generation-status")
    Object getGenerationStatus(@Path(value = "generationId") @NotNull String generationId,
                               @Query(value = "imei") @NotNull String imei,
                               @Query(value = "detail") boolean detail,
                               @Query(value = "keyfrom") @NotNull String keyfrom,
                               @NotNull Continuation<? super ApiResponse<SongEntity>> continuation);

    /**
     * Uses the same path as getGenerationStatus with the DELETE verb. The typed Object result
     * means callers only check the ApiResponse wrapper.
     */
    @DELETE(value = "/intermusic/api/cover/generate/status/{generationId}")
    @Headers(value = "api:generation-delete")
    Object deleteGeneration(@Path(value = "generationId") @NotNull String generationId,
                            @Query(value = "imei") @NotNull String imei,
                            @Query(value = "keyfrom") @NotNull String keyfrom,
                            @NotNull Continuation<? super ApiResponse<Object>> continuation);

    // ==================== Voice Training ====================

    @Headers(value = "api:train")
    @POST(value = "/intermusic/api/cover/train")
    Object startTraining(@Body @NotNull okhttp3.RequestBody body,
                         @NotNull Continuation<? super ApiResponse<VoiceTrainEntity>> continuation);

    /**
     * Sends no query, field or body values, so only the path and the api header make up the
     * request.
     */
    @GET(value = "/intermusic/api/cover/train-id")
    @Headers(value = "api:train-id")
    Object getTrainId(@NotNull Continuation<? super ApiResponse<TrainInfo>> continuation);

    /**
     * Polls by process id under the closest-timbre path that findClosestTimbre posts to. Here
     * detail is the last query argument, unlike the train and separation status calls, so Java
     * callers must mind the order.
     */
    @GET(value = "/intermusic/api/cover/closest-timbre/status/{processId}")
    @Headers(value = "api:closest-timbre-status")
    Object getClosestTimbreStatus(@Path(value = "processId") @NotNull String processId,
                                   @Query(value = "imei") @NotNull String imei,
                                   @Query(value = "keyfrom") @NotNull String keyfrom,
                                   @Query(value = "detail") boolean detail,
                                   @NotNull Continuation<? super ApiResponse<TimbreInfo>> continuation);

    /**
     * Returns the device's training jobs for the given imei and keyfrom, with no paging argument.
     */
    @GET(value = "/intermusic/api/cover/train/status/list")
    @Headers(value = "api:train-list")
    Object getTrainList(@Query(value = "imei") @NotNull String imei,
                        @Query(value = "keyfrom") @NotNull String keyfrom,
                        @NotNull Continuation<? super ApiResponse<TrainStatusList>> continuation);

    /**
     * The argument order is id, detail, imei, then the key value. getTrainStatusDefaults below
     * passes its values in exactly this order.
     */
    @GET(value = "/intermusic/api/cover/train/status/{trainId}")
    @Headers(value = "api:train-status")
    Object getTrainStatus(@Path(value = "trainId") @NotNull String trainId,
                          @Query(value = "detail") boolean detail,
                          @Query(value = "imei") @NotNull String imei,
                          @Query(value = "keyFrom") @NotNull String keyFrom,
                          @NotNull Continuation<? super ApiResponse<VoiceTrainEntity>> continuation);

    /**
     * Uses the same path as getTrainStatus with the DELETE verb, keyed by the train id.
     */
    @DELETE(value = "/intermusic/api/cover/train/status/{trainId}")
    @Headers(value = "api:delete-train")
    Object deleteTrain(@Path(value = "trainId") @NotNull String trainId,
                       @Query(value = "imei") @NotNull String imei,
                       @Query(value = "keyfrom") @NotNull String keyfrom,
                       @NotNull Continuation<? super ApiResponse<Object>> continuation);

    // ==================== Search & Browse ====================

    @GET(value = "/intermusic/api/v2/song/search")
    @Headers(value = "api:search")
    Object searchSongs(@Query(value = "term") @NotNull String term,
                       @Query(value = "pageSize") int pageSize,
                       @Query(value = "keyfrom") @NotNull String keyfrom,
                       @NotNull Continuation<? super ApiResponse<SearchResult>> continuation);

    /**
     * All three parameters share the query name term, and Retrofit skips null query values.
     * Passing ("a", null, "b") therefore yields term=a&term=b, and passing nulls is how a caller
     * sends fewer than three terms.
     */
    @GET(value = "/intermusic/api/song/search/term-analysis-batch")
    @Headers(value = "api:term-analysis-batch")
    Object analyzeTermsBatch(@Query(value = "term") String term1,
                             @Query(value = "term") String term2,
                             @Query(value = "term") String term3,
                             @Query(value = "keyfrom") @NotNull String keyfrom,
                             @NotNull Continuation<? super ApiResponse<TermAnalysis>> continuation);

    /**
     * Retrofit URL-encodes the term, so text with spaces or non-ASCII letters can be passed as
     * typed. The size value travels beside it as a plain number.
     */
    @GET(value = "/intermusic/api/song/suggest")
    @Headers(value = "api:suggest")
    Object getSuggestions(@Query(value = "term") @NotNull String term,
                          @Query(value = "size") int size,
                          @Query(value = "keyfrom") @NotNull String keyfrom,
                          @NotNull Continuation<? super ApiResponse<InitialPadding>> continuation);

    /**
     * Fetches the cover tag list for one display language, passed through displayLang with
     * keyfrom.
     */
    @GET(value = "/intermusic/api/homepage/cover/tags")
    @Headers(value = "api:tags")
    Object getCoverTags(@Query(value = "displayLang") @NotNull String displayLang,
                        @Query(value = "keyfrom") @NotNull String keyfrom,
                        @NotNull Continuation<? super ApiResponse<TagList>> continuation);

    // ==================== Sound Separation ====================

    @Headers(value = "api:separation-request")
    @POST(value = "/intermusic/api/separation/request")
    Object createSeparation(@Body @NotNull okhttp3.RequestBody body,
                            @NotNull Continuation<? super ApiResponse<MediaRecord>> continuation);

    /**
     * Its path is shared with renameSeparation (POST) and deleteSeparation (DELETE). The verb
     * alone selects read, rename or delete.
     */
    @GET(value = "/intermusic/api/separation/request/status/{separationId}")
    @Headers(value = "api:separation-status")
    Object getSeparationStatus(@Path(value = "separationId") @NotNull String separationId,
                               @Query(value = "detail") boolean detail,
                               @Query(value = "imei") @NotNull String imei,
                               @Query(value = "keyfrom") @NotNull String keyfrom,
                               @NotNull Continuation<? super ApiResponse<MediaRecord>> continuation);

    /**
     * The int length travels as a query value, e.g. length=20 gives ?length=20, beside imei and
     * keyfrom.
     */
    @GET(value = "/intermusic/api/separation/request/status/list")
    @Headers(value = "api:separation-list")
    Object getSeparationList(@Query(value = "imei") @NotNull String imei,
                             @Query(value = "length") int length,
                             @Query(value = "keyfrom") @NotNull String keyfrom,
                             @NotNull Continuation<? super ApiResponse<SeparationList>> continuation);

    /**
     * Removes one separation record with DELETE on the same status path used for reads and
     * renames.
     */
    @DELETE(value = "/intermusic/api/separation/request/status/{separationId}")
    @Headers(value = "api:delete-separation")
    Object deleteSeparation(@Path(value = "separationId") @NotNull String separationId,
                            @Query(value = "imei") @NotNull String imei,
                            @Query(value = "keyfrom") @NotNull String keyfrom,
                            @NotNull Continuation<? super ApiResponse<Object>> continuation);

    // ==================== Utilities ====================

    @GET
    @Streaming
    Object fetchRaw(@Url @NotNull String url,
                    @NotNull Continuation<? super ResponseBody> continuation);

    /**
     * Form-encoded, so the four non-null fields are sent in the body as
     * title=...&ownerName=...&email=...&legalName=....
     */
    @FormUrlEncoded
    @Headers(value = "api:feedback-copyright")
    @POST(value = "/intermusic/api/feedback/copyright")
    Object submitCopyrightFeedback(@Field(value = "title") @NotNull String title,
                                   @Field(value = "ownerName") @NotNull String ownerName,
                                   @Field(value = "email") @NotNull String email,
                                   @Field(value = "legalName") @NotNull String legalName,
                                   @NotNull Continuation<? super ApiResponse<Object>> continuation);

    /**
     * The business and asset values choose which balance is read for the given imei.
     */
    @GET(value = "/intermusic/api/asset/balance")
    @Headers(value = "api:asset-balance")
    Object getAssetBalance(@Query(value = "imei") @NotNull String imei,
                           @Query(value = "business") @NotNull String business,
                           @Query(value = "asset") @NotNull String asset,
                           @Query(value = "keyfrom") @NotNull String keyfrom,
                           @NotNull Continuation<? super ApiResponse<BalanceInfo>> continuation);

    /**
     * An absolute URL in the annotation replaces the client's base URL, so this call goes to
     * another host. It sends no imei or keyfrom.
     */
    @FormUrlEncoded
    @Headers(value = "api:redeem-sign")
    @POST(value = "https://vip.example/api/pay/thirdparty-offer-code/redeem")
    Object redeemOfferCode(@Field(value = "offerCode") @NotNull String offerCode,
                           @Field(value = "business") @NotNull String business,
                           @NotNull Continuation<? super ApiResponse<Object>> continuation);

    /**
     * appUserId and pushToken lack NotNull. Retrofit leaves null form fields out, so a null token
     * sends only the remaining fields.
     */
    @FormUrlEncoded
    @Headers(value = "api:token-bind")
    @POST(value = "/intermusic/api/push/tokenBind")
    Object bindPushToken(@Field(value = "appUserId") String appUserId,
                         @Field(value = "pushToken") String pushToken,
                         @Field(value = "displayLang") @NotNull String displayLang,
                         @NotNull Continuation<? super ApiResponse<Object>> continuation);

    /**
     * The event list is serialized as the request body by the client's converter, while event,
     * pixelId, branch and keyfrom go in the query string of the absolute URL.
     */
    @Headers(value = "api:event-track-fb")
    @POST(value = "https://market.example/intermarket/api/facebook-pixel/event-track")
    Object trackFacebookEvent(@Body @NotNull List<FacebookEvent> events,
                              @Query(value = "event") @NotNull String event,
                              @Query(value = "pixelId") @NotNull String pixelId,
                              @Query(value = "branch") @NotNull String branch,
                              @Query(value = "keyfrom") @NotNull String keyfrom,
                              @NotNull Continuation<? super ApiResponse<Object>> continuation);

    /**
     * Form-encoded event post to an absolute URL. orderId may be null and is then left out of the
     * form, while oaid and oaidMd5 are required.
     */
    @FormUrlEncoded
    @Headers(value = "api:event-track-zhixuan")
    @POST(value = "https://market.example/intermarket/api/zhixuan-ad/event/send")
    Object sendZhixuanEvent(@Field(value = "eventType") @NotNull String eventType,
                            @Field(value = "orderId") String orderId,
                            @Field(value = "oaid") @NotNull String oaid,
                            @Field(value = "oaidMd5") @NotNull String oaidMd5,
                            @NotNull Continuation<? super ApiResponse<Object>> continuation);

    /**
     * Shares the path and api header with createSeparation but sends form fields srcUrl and
     * separationService instead of a prebuilt body.
     */
    @FormUrlEncoded
    @Headers(value = "api:separation-request")
    @POST(value = "/intermusic/api/separation/request")
    Object requestSeparation(@Field(value = "srcUrl") @NotNull String srcUrl,
                             @Field(value = "separationService") @NotNull String separationService,
                             @NotNull Continuation<? super ApiResponse<MediaRecord>> continuation);

    /**
     * A POST on the separation status path with a title field renames that record and returns the
     * updated MediaRecord.
     */
    @FormUrlEncoded
    @Headers(value = "api:separation-rename")
    @POST(value = "/intermusic/api/separation/request/status/{separationId}")
    Object renameSeparation(@Path(value = "separationId") @NotNull String separationId,
                            @Field(value = "title") @NotNull String title,
                            @NotNull Continuation<? super ApiResponse<MediaRecord>> continuation);

    /**
     * Starts a closest-timbre match from a prebuilt body; its progress is read through
     * getClosestTimbreStatus.
     */
    @Headers(value = "api:closest-timbre")
    @POST(value = "/intermusic/api/cover/closest-timbre")
    Object findClosestTimbre(@Body @NotNull okhttp3.RequestBody body,
                              @NotNull Continuation<? super ApiResponse<TimbreInfo>> continuation);

    /**
     * The relative path under /intervip still resolves against the client's base URL. Both form
     * fields are required.
     */
    @FormUrlEncoded
    @Headers(value = "api:email-event-info")
    @POST(value = "/intervip/api/user/email-event-info")
    Object postEmailEventInfo(@Field(value = "emailEventId") @NotNull String emailEventId,
                              @Field(value = "eventData") @NotNull String eventData,
                              @NotNull Continuation<? super ApiResponse<Object>> continuation);

    // ==================== Defaults ====================

    // Status calls with the device imei and keyfrom filled in.
    final class CoverApiDefaultsKt {
        /**
         * Only bit 2 of $default matters here, and it turns detail on. With a mask of 2 the call
         * sends detail=true, while 0 or 1 send detail=false.
         */
        public static Object getSeparationStatusDefaults(CoverApi $this, String separationId, Continuation continuation, int $default) {
            boolean detail = ($default & 2) != 0;
            // Fills imei from DeviceInfo.getOrCreateImei and keyfrom from
            // AppConfig.getAppIdentifier, so callers supply only the id.
            return $this.getSeparationStatus(separationId, detail, DeviceInfo.INSTANCE.getOrCreateImei(), AppConfig.INSTANCE.getAppIdentifier(), continuation);
        }

        /**
         * Here bit 2 works the other way round: a mask of 0 sends detail=true, and 2 sends
         * detail=false.
         */
        public static Object getTrainStatusDefaults(CoverApi $this, String trainId, Continuation continuation, int $default) {
            boolean detail = ($default & 2) == 0;
            return $this.getTrainStatus(trainId, detail, DeviceInfo.INSTANCE.getOrCreateImei(), AppConfig.INSTANCE.getAppIdentifier(), continuation);
        }

        /**
         * Takes imei from its caller instead of DeviceInfo and sends detail=true every time, so it
         * needs no mask argument.
         */
        public static Object getGenerationStatusDefaults(CoverApi $this, String generationId, String imei, Continuation continuation) {
            boolean detail = true;
            return $this.getGenerationStatus(generationId, imei, detail, AppConfig.INSTANCE.getAppIdentifier(), continuation);
        }
    }
}
