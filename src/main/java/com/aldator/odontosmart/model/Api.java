/*
 * Declares the Retrofit endpoints the app posts to: a chat message with zero to three file
 * attachments, and a chat rating sent as JSON. Retrofit builds the implementation, and each method
 * returns a Call that the caller must execute or enqueue before any request is made. The four
 * message methods share the enviarMensaje path and the same six text parts. They differ only in
 * how many file parts they append, and each reply is parsed into a ResponseChat.
 */
package com.aldator.odontosmart.model;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface Api {

    /**
     * Sends a text-only message. Each RequestBody becomes a form part named by its annotation, so
     * callers must wrap even plain strings in a RequestBody.
     */
    @Multipart
    @POST("enviarMensaje")
    Call<ResponseChat> enviarChat(@Part("usuario") RequestBody usuario,
                                    @Part("password") RequestBody password,
                                    @Part("id_facebook") RequestBody id_facebook,
                                    @Part("id_sesion") RequestBody id_sesion,
                                    @Part("mensaje") RequestBody mensaje,
                                    @Part("id_area") RequestBody id_area);

    /**
     * Posts a CalificarData converted to JSON by whatever converter Retrofit was built with. The
     * explicit header sets the content type for that body.
     */
    @Headers({ "Content-Type: application/json" })
    @POST("calificarChat")
    Call<CalificarResponse> calificaChat(@Body CalificarData data);

    /**
     * An unnamed part of type MultipartBody.Part carries its own form name and filename, which the
     * caller sets when building it.
     */
    @Multipart
    @POST("enviarMensaje")
    Call<ResponseChat> enviarArchivo1(@Part("usuario") RequestBody usuario,
                                     @Part("password") RequestBody password,
                                     @Part("id_facebook") RequestBody id_facebook,
                                     @Part("id_sesion") RequestBody id_sesion,
                                     @Part("mensaje") RequestBody mensaje,
                                     @Part("id_area") RequestBody id_area,
                                     @Part MultipartBody.Part img);

    /**
     * Adds a second file part. Callers pick the variant that matches their attachment count,
     * because each method takes a fixed number of parts.
     */
    @Multipart
    @POST("enviarMensaje")
    Call<ResponseChat> enviarArchivo2(@Part("usuario") RequestBody usuario,
                                    @Part("password") RequestBody password,
                                    @Part("id_facebook") RequestBody id_facebook,
                                    @Part("id_sesion") RequestBody id_sesion,
                                    @Part("mensaje") RequestBody mensaje,
                                    @Part("id_area") RequestBody id_area,
                                    @Part MultipartBody.Part img,
                                    @Part MultipartBody.Part img2);

    /**
     * The three-file variant, the largest attachment count this interface offers.
     */
    @Multipart
    @POST("enviarMensaje")
    Call<ResponseChat> enviarArchivo3(@Part("usuario") RequestBody usuario,
                                      @Part("password") RequestBody password,
                                      @Part("id_facebook") RequestBody id_facebook,
                                      @Part("id_sesion") RequestBody id_sesion,
                                      @Part("mensaje") RequestBody mensaje,
                                      @Part("id_area") RequestBody id_area,
                                      @Part MultipartBody.Part img,
                                      @Part MultipartBody.Part img2,
                                      @Part MultipartBody.Part img3);

}
