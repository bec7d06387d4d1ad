/*
 * Lists the user's leave requests through LeavesViewModel, whose items, loading and error LiveData
 * drive the adapter, the progress indicator and the toasts. The list reloads on every onStart and
 * whenever the NewLeaveFragment dialog, shown as a child fragment, posts its RESULT_SENT result.
 * LeaveAdapter turns each LeaveDto into a row with a type label, a date range and a coloured badge
 * for its status.
 */
package com.fenralin.absensi.ui.leaves

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenralin.absensi.R
import com.fenralin.absensi.data.LeaveDto
import com.fenralin.absensi.databinding.FragmentLeavesBinding
import com.fenralin.absensi.databinding.ItemLeaveBinding

/** The user's leave requests; btnNewLeave opens NewLeaveFragment, and a sent request reloads the list. */
class LeavesFragment : Fragment() {

    private var _binding: FragmentLeavesBinding? = null
    private val binding get() = _binding!!
    /**
     * The view model is scoped to this fragment, so it survives view recreation and keeps the last
     * list.
     */
    private val viewModel: LeavesViewModel by viewModels()
    private val adapter = LeaveAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentLeavesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recycler.layoutManager = LinearLayoutManager(requireContext())
        binding.recycler.adapter = adapter

        viewModel.items.observe(viewLifecycleOwner) {
            adapter.submitList(it)
            // The empty-state view follows every submitted list, an empty one included.
            binding.emptyState.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        }
        viewModel.loading.observe(viewLifecycleOwner) { binding.progress.visibility = if (it) View.VISIBLE else View.GONE }
        viewModel.error.observe(viewLifecycleOwner) {
            if (it != null) {
                Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
                // Clearing the error after showing it stops the same toast from appearing again
                // when an observer is attached for a new view.
                viewModel.clearError()
            }
        }

        binding.btnNewLeave.setOnClickListener { NewLeaveFragment().show(childFragmentManager, "new_leave") }
        // The listener is registered on the child manager, where the dialog is shown. It is tied
        // to the view lifecycle, so a destroyed view's listener is dropped.
        childFragmentManager.setFragmentResultListener(NewLeaveFragment.RESULT_SENT, viewLifecycleOwner) { _, _ ->
            viewModel.load()
        }
    }

    override fun onStart() {
        super.onStart()
        // This reloads every time the fragment becomes visible again, including on return from
        // another activity.
        viewModel.load()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}

internal class LeaveAdapter : ListAdapter<LeaveDto, LeaveAdapter.VH>(DIFF) {

    class VH(val binding: ItemLeaveBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemLeaveBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItem(position)
        val b = holder.binding
        b.type.text = NewLeaveFragment.labelOf(item.type)
        /**
         * A one-day leave shows a single date; otherwise both ends are shown, joined by a dash.
         */
        b.dates.text = if (item.startDate == item.endDate) item.startDate else "${item.startDate} – ${item.endDate}"
        b.reason.text = item.reason ?: "—"
        /**
         * Any status other than approved or rejected, null included, gets the amber pending badge.
         */
        val (label, background) = when (item.status) {
            "approved" -> "DISETUJUI" to R.drawable.bg_badge_green
            "rejected" -> "DITOLAK" to R.drawable.bg_badge_red
            else -> "MENUNGGU" to R.drawable.bg_badge_amber
        }
        b.badge.text = label
        b.badge.setBackgroundResource(background)
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<LeaveDto>() {
            // Rows match by server id, and data-class equality decides whether a matched row must
            // be rebound.
            override fun areItemsTheSame(a: LeaveDto, b: LeaveDto) = a.id == b.id
            override fun areContentsTheSame(a: LeaveDto, b: LeaveDto) = a == b
        }
    }
}
