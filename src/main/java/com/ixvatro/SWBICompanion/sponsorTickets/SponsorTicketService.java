/*
 * Declares the Retrofit endpoints: token validation and completion, both secret-authenticated with
 * the token in the path, and a product availability preflight sent without a secret.
 */
package com.ixvatro.SWBICompanion.sponsorTickets;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface SponsorTicketService {

  @GET("/api/v1/trackings/{token}")
  public Call<JsonObject> validate(@Header("x-api-secret") String apiSecret, @Path("token")String token);

  @PUT("/api/v1/trackings/{token}/complete")
  public Call<JsonObject> complete(@Header("x-api-secret") String apiSecret, @Path("token")String token);

  @GET("/api/v1/preflight/{productId}")
  public Call<JsonObject> checkClipAvailability(@Path("productId")String productId);
}
