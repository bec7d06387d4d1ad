/*
 * Fetches the leave list from the API and exposes it, with loading and error state, as LiveData
 * for a screen to observe. load() sets loading, then runs the call in viewModelScope. It stores
 * either the items or a friendly error message, and clears loading in either case. clearError()
 * resets the error once the screen has shown it.
 */
package com.fenralin.absensi.ui.leaves

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.fenralin.absensi.data.ApiProvider
import com.fenralin.absensi.data.LeaveDto

import kotlinx.coroutines.launch

class LeavesViewModel(application: Application) : AndroidViewModel(application) {

    private val _items = MutableLiveData<List<LeaveDto>>(emptyList())
    val items: LiveData<List<LeaveDto>> = _items

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private val _error = MutableLiveData<String?>(null)
    val error: LiveData<String?> = _error

    fun load() {
        val ctx = getApplication<Application>()
        _loading.value = true

        viewModelScope.launch {
            try {
                // On failure the previous list stays as it was and only the error changes; a new
                // load() does not clear an earlier error.
                _items.value = ApiProvider.get(ctx).leaves().items
            } catch (e: Exception) {
                _error.value = ApiProvider.friendlyError(ctx, e)
            } finally {
                _loading.value = false
            }
        }
    }

    fun clearError() { _error.value = null }
}
