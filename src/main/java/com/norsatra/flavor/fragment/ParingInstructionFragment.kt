/*
 * Shows the pairing instructions for the mode passed in the arguments and moves the user forward.
 * Next opens SelectWifiFragment with the same mode. The AP-mode button opens a new copy of this
 * screen fixed to AP_MODE. Back is handed to the activity. Both forward moves are added to the
 * back stack so that back returns here, and the screen must be built with newInstance so that
 * paringMode can find its argument.
 */
package com.norsatra.flavor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norsatra.flavor.util.ParingModeEnum
import com.norsatra.frontier.R

/**
 * SelectWifiFragment.newInstance stores its mode under this key too, and SelectWifiFragment reads
 * it back with the same literal.
 */
const val ARG_MODE = "ARG_MODE"
private const val TAG = "ParingInstructionFragment"

class ParingInstructionFragment : BaseFragment(){
    private val backBtn by lazy{ requireView().findViewById<View>(R.id.back_image_button)}
    private val apModeBtn by lazy{ requireView().findViewById<View>(R.id.btn_apmode)}
    private val nextBtn by lazy{ requireView().findViewById<View>(R.id.btn_next)}
    private val titleTv by lazy{ requireView().findViewById<TextView>(R.id.title_text_view)}
    private val paringInstructionLine4 by lazy{ requireView().findViewById<TextView>(R.id.paring_instruction_line4)}

    /**
     * Read on first use, which is a Next click, from the Bundle that newInstance filled.
     */
    private val paringMode by lazy { arguments?.getSerializable(ARG_MODE) as ParingModeEnum}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_paring_instruction, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setViewListener()
    }

    private fun setViewListener(){
        nextBtn.setOnClickListener {
            // commitAllowingStateLoss lets the replace run even after the activity has saved its
            // state, at the cost of that transaction being lost on restore.
            fragmentManager?.beginTransaction()
                ?.replace(tw.rendalia.kikit.R.id.container, SelectWifiFragment.newInstance(paringMode))
                ?.addToBackStack("ParingInstructionFragment")
                ?.commitAllowingStateLoss()
        }
        apModeBtn.setOnClickListener {
            // Always pushes AP_MODE, whatever the current mode, so Next on the new copy carries
            // AP_MODE into SelectWifiFragment.
            fragmentManager?.beginTransaction()
                ?.replace(tw.rendalia.kikit.R.id.container, ParingInstructionFragment.newInstance(ParingModeEnum.AP_MODE))
                ?.addToBackStack("ParingInstructionFragment")
                ?.commitAllowingStateLoss()
        }
        backBtn.setOnClickListener { activity?.onBackPressed() }
    }


    companion object{
        @JvmStatic
        fun newInstance(mode: ParingModeEnum):ParingInstructionFragment{
            return ParingInstructionFragment().apply{
                arguments = Bundle().apply{
                    putSerializable(ARG_MODE, mode)
                }
            }
        }
    }
}
