/*
 * Holds the attendance dashboard's state: today's status, loading and submitting flags, and
 * one-off success or error text, all exposed as read-only LiveData. loadToday fetches the status,
 * while checkIn and checkOut both go through submit, which posts a CheckInRequest, stores the
 * server's message and then fetches the status again. Failures on either path become friendly text
 * in error.
 */
package com.fenralin.absensi.ui.dashboard

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.fenralin.absensi.data.ApiProvider
import com.fenralin.absensi.data.CheckInRequest
import com.fenralin.absensi.data.TodayResponse

import kotlinx.coroutines.launch

class DashboardViewModel(application: Application) : AndroidViewModel(application) {

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private val _submitting = MutableLiveData(false)
    val submitting: LiveData<Boolean> = _submitting

    private val _today = MutableLiveData<TodayResponse?>(null)
    val today: LiveData<TodayResponse?> = _today

    private val _message = MutableLiveData<String?>(null)
    val message: LiveData<String?> = _message

    private val _error = MutableLiveData<String?>(null)
    val error: LiveData<String?> = _error

    fun loadToday() {
        val ctx = getApplication<Application>()
        _loading.value = true
        viewModelScope.launch {
            try {
                _today.value = ApiProvider.get(ctx).today()
            } catch (e: Exception) {
                _error.value = ApiProvider.friendlyError(ctx, e)
            } finally {
                // Runs on success or failure, so the loading flag never stays stuck on.
                _loading.value = false
            }
        }
    }

    fun checkIn(latitude: Double?, longitude: Double?, faceVerified: Boolean, note: String?) {
        submit(CheckInRequest(latitude, longitude, faceVerified, note), checkIn = true)
    }

    fun checkOut(latitude: Double?, longitude: Double?, faceVerified: Boolean) {
        // Check-out sends no note, so null fills that slot of the request.
        submit(CheckInRequest(latitude, longitude, faceVerified, null), checkIn = false)
    }

    private fun submit(body: CheckInRequest, checkIn: Boolean) {
        val ctx = getApplication<Application>()
        // The flag is set on the main thread before the coroutine starts, so a second tap while a
        // request is running is ignored and sends nothing.
        if (_submitting.value == true) return
        _submitting.value = true
        viewModelScope.launch {
            try {
                val api = ApiProvider.get(ctx)
                val result = if (checkIn) api.checkIn(body) else api.checkOut(body)
                // Falls back to a fixed success text when the server returns no message.
                _message.value = result.message ?: "Berhasil."
                // segarkan status setelah absen
                _today.value = api.today()
            } catch (e: Exception) {
                // If the check-in succeeded but the refresh fails, message stays set and error is
                // set as well.
                _error.value = ApiProvider.friendlyError(ctx, e)
            } finally {
                _submitting.value = false
            }
        }
    }

    /**
     * LiveData hands its last value to each new observer, so both are cleared to keep a shown
     * message from appearing again.
     */
    fun clearMessage() {
        _message.value = null
        _error.value = null
    }
}
