/*
 * Shows the users a device is shared with, and lets the user add or remove them. onCreate sets up
 * the flexbox list and click handlers, then asks the presenter for the list. The presenter answers
 * through updateUserList, which replaces the adapter's items and shows the main layer again. Two
 * layers, layerMain and layerInput, are switched by visibility: the add button opens the input
 * layer, and back or cancel returns to the main layer before the activity finishes. A long press
 * asks for confirmation before the presenter deletes the user.
 */
package com.norsatra.flavor.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.norsatra.flavor.presenter.SharePresenter
import com.norsatra.flavor.view.ShareView
import com.norsatra.frontier.R
import com.norsatra.frontier.activity.portrait.PortraitRecyclerViewAdapter

import tw.rendalia.kikit.model.SharedUser

class ShareActivity : BaseActivity(), ShareView
{
	lateinit var adapter: ShareRecycleViewAdapter
	val presenter = SharePresenter(this)
	lateinit var layerMain: View
	lateinit var layerInput: View
	var dialog: AlertDialog? = null

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		setContentView(R.layout.share)
		presenter.init()
		initRecycleView()
		setListeners()
		// Both layers are looked up before requestUserList, because updateUserList switches their
		// visibility. The click handlers only read them when they fire.
		layerInput = findViewById(R.id.layerInput)
		layerMain = findViewById(R.id.layerMain)
		presenter.requestUserList()
	}

	private fun initRecycleView()
	{
		val recyclerView: RecyclerView = findViewById(R.id.recycleView)
		val manager = FlexboxLayoutManager(this)
		manager.flexDirection = FlexDirection.ROW
		manager.justifyContent = JustifyContent.SPACE_BETWEEN
		recyclerView.layoutManager = manager
		recyclerView.setHasFixedSize(true)
		recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration()
		{
			override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State)
			{
				// Every cell gets the same bottom offset, which spaces the rows of the wrapping
				// flexbox grid apart vertically.
				outRect.bottom = resources.getDimensionPixelOffset(R.dimen.shared_user_image_vertical_space_between_cells)
			}
		})

		adapter = ShareRecycleViewAdapter()
		recyclerView.adapter = adapter
		adapter.setOnItemLongClickListener(object : PortraitRecyclerViewAdapter.OnItemLongClickListener
		{
			override fun OnItemLongClick(view: View, position: Int, viewType: Int)
			{
				onItemLongClick(position)
			}
		})
	}

	private fun setListeners()
	{
		val deviceShareAdd: View = findViewById(R.id.imageview_device_share_add)
		deviceShareAdd.setOnClickListener(object : View.OnClickListener
		{
			override fun onClick(v: View?)
			{
				layerMain.visibility = View.GONE
				layerInput.visibility = View.VISIBLE
				// The confirm and cancel handlers are set again on each tap of the add button, and
				// each time they replace the previous ones.
				layerInput.findViewById<View>(R.id.confirm_image_button).setOnClickListener(object : View.OnClickListener
				{
					override fun onClick(v: View?)
					{
						onDeviceShareConfirmClicked()
					}
				})
				layerInput.findViewById<View>(R.id.cancel_image_button).setOnClickListener(object : View.OnClickListener
				{
					override fun onClick(v: View?)
					{
						onBackPressed()
					}
				})
			}
		})

		val backImageButton: View = findViewById(R.id.back_image_button)
		backImageButton.setOnClickListener(object : View.OnClickListener
		{
			override fun onClick(v: View?)
			{
				onBackPressed()
			}
		})
	}

	fun onDeviceShareConfirmClicked()
	{
		val emailEt: EditText = layerInput.findViewById(R.id.emailEt)
		val content = emailEt.text.toString()
		// Empty input only shows a toast, and the input layer stays open.
		if (TextUtils.isEmpty(content))
		{
			Toast.makeText(applicationContext, R.string.device_share_input_null, Toast.LENGTH_SHORT).show()
			return
		}
		dismissKeyboard()
		// Input that is neither an e-mail nor an international number gets the default country code
		if (!content.contains("@") && !content.contains("+"))
		{
			// The field is rewritten with the prefix and the check runs again on the new text.
			// addShare is reached only once the text contains "@" or "+", so the presenter gets
			// the same text the field shows.
			emailEt.setText(getString(R.string.default_share_country_code) + content)
			onDeviceShareConfirmClicked()
		} else
		{
			presenter.addShare(content)
		}
	}

	override fun updateUserList(list: List<SharedUser>)
	{
		layerMain.visibility = View.VISIBLE
		layerInput.visibility = View.GONE
		// The adapter's own list is cleared and refilled in place, then the whole list is redrawn.
		val deviceShareItems = adapter.items
		deviceShareItems.clear()
		deviceShareItems.addAll(list)
		adapter.notifyDataSetChanged()
	}

	private fun onItemLongClick(position: Int)
	{
		dialog = AlertDialog.Builder(this)
				.setTitle(getString(R.string.device_delete_share_title))
				.setMessage(getString(R.string.device_delete_share_message))
				.setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener
				{
					override fun onClick(di: DialogInterface?, i: Int)
					{
						// The position is captured at long-press time and looked up only when OK
						// is tapped. A list refresh in between would make it point at a different
						// user.
						val deviceShareItem = adapter.items[position]
						presenter.deleteUser(deviceShareItem)
					}
				})
				.setNegativeButton(R.string.dialog_cancel, null)
				.show()
	}

	private fun dismissKeyboard()
	{
		val inputManager: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
		// The window token of any view in this window can hide the keyboard. The soft input mode
		// then keeps it hidden.
		inputManager.hideSoftInputFromWindow(findViewById<View>(R.id.recycleView).windowToken, 0)
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
	}

	override fun onBackPressed()
	{
		// Back from the input layer returns to the main layer. Only back from the main layer
		// closes the screen.
		if (layerMain.visibility == View.VISIBLE)
			finish()
		else
		{
			layerMain.visibility = View.VISIBLE
			layerInput.visibility = View.GONE
		}
	}

	class ShareRecycleViewAdapter : PortraitRecyclerViewAdapter<ShareActivity, SharedUser>()
	{
		/**
		 * The item count always follows the base adapter's shared list, which updateUserList
		 * mutates.
		 */
		override fun getItemCount(): Int = items.size

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
		{
			val root: View = LayoutInflater.from(parent.context).inflate(R.layout.device_share_item, parent, false)
			val nameTv: TextView = root.findViewById(R.id.nameTv)
			return ViewHolder(root, nameTv)
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
		{
			(holder as ViewHolder).nameTv.text = items.get(position).name
			holder.itemView.setOnLongClickListener(
					object : View.OnLongClickListener
					{
						override fun onLongClick(v: View): Boolean
						{
							// A long press without a registered listener is still consumed by
							// returning true. The viewType passed on is always 0.
							val listener = itemLongClickListener
							if (listener != null)
								listener.OnItemLongClick(v, position, 0)
							return true
						}
					})
		}

		inner class ViewHolder(val root: View, val nameTv: TextView) : RecyclerView.ViewHolder(root)
	}
}
