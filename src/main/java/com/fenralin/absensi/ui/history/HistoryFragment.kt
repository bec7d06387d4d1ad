/*
 * Fetches the user's attendance list each time the view is created and hands it to
 * AttendanceAdapter. A progress indicator shows while the call runs, and an empty-state view
 * appears when the list is empty. Failures become a toast with ApiProvider's text.
 */
package com.fenralin.absensi.ui.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenralin.absensi.data.ApiProvider
import com.fenralin.absensi.databinding.FragmentHistoryBinding
import kotlinx.coroutines.launch

/** The attendance history, newest first, as the server lists it. */
class HistoryFragment : Fragment() {

    private var _binding: FragmentHistoryBinding? = null
    /**
     * The binding is valid only between onCreateView and onDestroyView; reading it outside that
     * span throws.
     */
    private val binding get() = _binding!!
    private val adapter = AttendanceAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentHistoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recycler.layoutManager = LinearLayoutManager(requireContext())
        binding.recycler.adapter = adapter
        load()
    }

    private fun load() {
        // The context is taken before the coroutine starts, so the later toast and API call use
        // the same one.
        val ctx = requireContext()
        binding.progress.visibility = View.VISIBLE
        // The view lifecycle's scope is cancelled when the view is destroyed, so the call is tied
        // to the binding it updates.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val items = ApiProvider.get(ctx).attendance().items
                adapter.submitList(items)
                binding.emptyState.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            } catch (e: Exception) {
                // On failure, the previous list stays on screen.
                Toast.makeText(ctx, ApiProvider.friendlyError(ctx, e), Toast.LENGTH_LONG).show()
            } finally {
                // This runs after success and failure alike, so the indicator is hidden either
                // way.
                binding.progress.visibility = View.GONE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
