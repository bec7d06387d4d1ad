/*
 * Declares the server's endpoints as suspend calls. Retrofit throws HttpException for a
 * non-success status, which ApiProvider.friendlyError turns into text, and bodies are converted
 * with ApiProvider's snake_case Gson.
 */
package com.fenralin.absensi.data

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** The attendance server's API, relative to the base URL in R.string.api_base_url. */
interface ApiService {
    @POST("login")
    suspend fun login(@Body body: LoginRequest): LoginResponse

    @POST("logout")
    suspend fun logout(): MessageResponse

    @GET("today")
    suspend fun today(): TodayResponse

    @POST("attendance/check-in")
    suspend fun checkIn(@Body body: CheckInRequest): MessageResponse

    /**
     * Check-out sends the same body type as check-in.
     */
    @POST("attendance/check-out")
    suspend fun checkOut(@Body body: CheckInRequest): MessageResponse

    @GET("attendance")
    suspend fun attendance(): ListResponse<AttendanceDto>

    @GET("leaves")
    suspend fun leaves(): ListResponse<LeaveDto>

    @POST("leaves")
    suspend fun createLeave(@Body body: LeaveRequest): MessageResponse

    @GET("face/status")
    suspend fun faceStatus(): FaceStatusResponse

    @POST("face/register")
    suspend fun faceRegister(): MessageResponse
}
