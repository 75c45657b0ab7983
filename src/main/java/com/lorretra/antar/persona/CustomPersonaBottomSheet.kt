/*
 * Lets the user create a new persona or edit an existing one in a bottom sheet, with a name, a
 * background colour and a customisable avatar. The companion factory stores a topic id and an
 * optional persona id as arguments. onViewCreated reads them: with no persona id it starts from a
 * random avatar and colour, and with one it fetches the persona and fills the form when the view
 * model publishes it. The fields customAvatarImage, selectedColor and updatedPersona hold the
 * form's state, and the two inner adapters and updateAvatarImage write to them. The done button
 * reads that state and either updates the loaded persona or creates one linked to the topic, then
 * tells the listener and dismisses.
 */
package com.lorretra.antar.persona

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvitia.avatarbuilder.AvatarParams
import com.fenvitia.avatarbuilder.AvatarView
import com.fenvitia.avatarbuilder.Customizations
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorretra.antar.R
import com.lorretra.antar.data.Persona
import com.lorretra.antar.utilities.AnalyticsManager
import com.lorretra.antar.utilities.InjectorUtils
import com.lorretra.antar.utilities.custom.CustomizeDialog
import com.lorretra.antar.viewmodels.AddPersonaViewModel
import java.util.Date
import java.util.UUID

// The constructor is public so the system can recreate a shown sheet; its arguments survive.
class CustomPersonaBottomSheet : BottomSheetDialogFragment() {
    /**
     * Holds the avatar value that is saved as the persona's url. It is set by random(), by
     * loadImage(url) in the observer, or by loadImage() after each customisation. The save path
     * dereferences it with !!, so one of these must have run first.
     */
    var customAvatarImage: String? = null
    /**
     * Read from the "topic_id" argument. It is needed only on the create path, where it is passed
     * with !!.
     */
    private var topicId: String? = null
    /**
     * Read from the "persona_id" argument. Null means create mode and non-null means edit mode,
     * which controls the button label and whether the persona is fetched.
     */
    private var personaId: String? = null
    /**
     * Holds a resolved ARGB colour int, not a resource id. The starting value -1 is 0xFFFFFFFF, so
     * it is saved as "#ffffffff" if nothing else sets it.
     */
    private var selectedColor = -1
    /**
     * Set only by the persona observer. The done button takes the update path when this is
     * non-null and the create path otherwise, whatever personaId holds.
     */
    private var updatedPersona: Persona? = null
    /**
     * Holds 26 colour resource ids. Every use passes an entry through ContextCompat.getColor
     * before it becomes a colour int, and the same list feeds the colour picker and the random
     * choice.
     */
    private var color = listOf(
        R.color.persona_default, R.color.appreciation,
        R.color.love, R.color.passion,
        R.color.enthusiasm, R.color.belief,
        R.color.optimism, R.color.hopeful,
        R.color.content, R.color.bored,
        R.color.pessimistic, R.color.frustrated,
        R.color.impatient, R.color.overwhelmed,
        R.color.disappointed, R.color.doubt,
        R.color.worry, R.color.blame,
        R.color.discourage, R.color.anger,
        R.color.revenge, R.color.hatred,
        R.color.jealous, R.color.insecure,
        R.color.fear, R.color.grief
    )
    private var avatarmap = hashMapOf<String, String>()
    /**
     * Stored as a plain field through addPersonaListener and not kept in the arguments. If the
     * fragment is recreated it is null, and the ?. callbacks in the done handler then do nothing.
     */
    private var personaListener: AddPersonaListener? = null
    /**
     * The view model is created lazily on first access, scoped to this fragment, from a factory
     * built with the fragment's context.
     */
    private val viewModel: AddPersonaViewModel by viewModels {
        InjectorUtils.provideAddPersonaViewModelFactory(requireContext())
    }

    /**
     * Returns the standard bottom-sheet dialog with a show listener that opens the sheet at full
     * height. The listener runs only once the dialog is shown, because the design_bottom_sheet
     * container exists only then, which is why it is found there and asserted with !!.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener {
            val dialog = it as BottomSheetDialog
            val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from(bottomSheet!!)
            // The peek height is set to the whole screen height from system display metrics, so a
            // collapsed state would still cover the screen.
            behavior.peekHeight = Resources.getSystem().displayMetrics.heightPixels
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        avatarmap.put(
            "Default",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=concerned&eyes=normal&faceMask=true&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=openSmile&skinTone=light")
        avatarmap.put(
            "Appreciation",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=concerned&eyes=happy&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=openSmile&skinTone=light")
        avatarmap.put(
            "Love",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=concerned&eyes=heart&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=openSmile&skinTone=light")
        avatarmap.put(
            "Passion",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=raised&eyes=normal&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=grin&skinTone=light")
        avatarmap.put(
            "Enthusiasm",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=angry&eyes=simple&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=serious&skinTone=light")
        avatarmap.put(
            "Belief",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=leftLowered&eyes=content&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=serious&skinTone=light")
        avatarmap.put(
            "Optimist",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=raised&eyes=content&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=openSmile&skinTone=light")
        avatarmap.put(
            "Hopeful",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=raised&eyes=happy&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=openSmile&skinTone=light")
        avatarmap.put(
            "Content",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=raised&eyes=happy&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=grin&skinTone=light")
        avatarmap.put(
            "Bored",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=serious&eyes=squint&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=serious&skinTone=light")
        avatarmap.put(
            "Pessimist",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=leftLowered&eyes=squint&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=sad&skinTone=light")
        avatarmap.put(
            "Frustrated",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=angry&eyes=squint&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=serious&skinTone=light")
        avatarmap.put(
            "Overwhelmed",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=raised&eyes=happy&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=open&skinTone=light")
        avatarmap.put(
            "Disappointed",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=concerned&eyes=leftTwitch&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=sad&skinTone=light")
        avatarmap.put(
            "Doubtful",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=leftLowered&eyes=squint&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=serious&skinTone=light")
        avatarmap.put(
            "Worried",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=raised&eyes=simple&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=sad&skinTone=light")
        avatarmap.put(
            "Blame",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=angry&eyes=dizzy&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=sad&skinTone=light")
        avatarmap.put(
            "Discouraged",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=raised&eyes=dizzy&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=sad&skinTone=light")
        avatarmap.put(
            "Angry",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=angry&eyes=leftTwitch&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=serious&skinTone=light")
        avatarmap.put(
            "Revenge",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=angry&eyes=squint&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=serious&skinTone=light")
        avatarmap.put(
            "Hateful",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=angry&eyes=squint&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=openSmile&skinTone=light")
        avatarmap.put(
            "Jealous",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=angry&eyes=content&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=serious&skinTone=light")
        avatarmap.put(
            "Insecure",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=raised&eyes=leftTwitch&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=sad&skinTone=light")
        avatarmap.put(
            "Afraid",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=serious&eyes=leftTwitch&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=sad&skinTone=light")
        avatarmap.put(
            "Grief",
            "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=concerned&eyes=simple&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=sad&skinTone=light")
        // The layout is inflated with attachToRoot false, because the fragment machinery attaches
        // the returned view itself.
        return inflater.inflate(R.layout.fragment_custom_persona, container, false)
    }

    /**
     * The setup order matters: both lists are wired first, then the arguments are read, because
     * personaId decides the mode. The observer is registered before fetchPersona, so the fetched
     * value reaches it. requireView() is valid throughout because the view already exists in this
     * callback.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addColorsList()
        arguments?.let {
            topicId = it.getString("topic_id")
            personaId = it.getString("persona_id")
        }
        addCustomizationList()
        if (personaId == null) {
            // Create mode: a random avatar and a random palette colour are picked. For example, if
            // color.random() returns R.color.love, getColor turns it into that colour's ARGB int,
            // which tints avatarBg and is stored in selectedColor.
            customAvatarImage = requireView().findViewById<AvatarView>(R.id.customAvatarMaker).random()
            selectedColor = ContextCompat.getColor(requireContext(), color.random())
            requireView().findViewById<View>(R.id.avatarBg).backgroundTintList = ColorStateList.valueOf(selectedColor)
            requireView().findViewById<TextView>(R.id.saveBtn).text = "Add Persona"
        } else {
            requireView().findViewById<TextView>(R.id.saveBtn).text = "Update Persona"
        }
        // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed. Each
        // emission overwrites the name, avatar, colour and updatedPersona, so it also replaces
        // edits the user made before the data arrived.
        viewModel.persona.observe(
            viewLifecycleOwner
        ) {
            updatedPersona = it
            requireView().findViewById<EditText>(R.id.personaNameEt).setText(it.name)
            customAvatarImage = requireView().findViewById<AvatarView>(R.id.customAvatarMaker).loadImage(it.url)
            // The stored colour string is parsed back into an int. The save path writes it as "#"
            // plus the hex of the int, for example "#ff2196f3", which parseColor reads as
            // AARRGGBB.
            selectedColor = Color.parseColor(it.color)
            requireView().findViewById<View>(R.id.avatarBg).backgroundTintList = ColorStateList.valueOf(selectedColor)
        }
        personaId?.let {
            viewModel.fetchPersona(it)
        }
        // The refresh button repeats the create-mode randomisation, replacing both the avatar and
        // the colour. In edit mode it also replaces the loaded avatar and colour.
        requireView().findViewById<View>(R.id.refreshAvatarButton).setOnClickListener {
            customAvatarImage = requireView().findViewById<AvatarView>(R.id.customAvatarMaker).random()
            selectedColor = ContextCompat.getColor(requireContext(), color.random())
            requireView().findViewById<View>(R.id.avatarBg).backgroundTintList =
                ColorStateList.valueOf(selectedColor)
        }
        requireView().findViewById<EditText>(R.id.personaNameEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!s.isNullOrBlank()) {

                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // isBlank rejects names made only of whitespace as well as empty ones.
        requireView().findViewById<View>(R.id.doneButton).setOnClickListener {
            if (requireView().findViewById<EditText>(R.id.personaNameEt).text.isBlank()) {
                Toast.makeText(requireContext(), "Please Enter Persona Name", Toast.LENGTH_SHORT)
                    .show()
                // Handler() with no Looper uses the current thread's Looper, here the main thread.
                // After 100 ms the name field takes focus and the soft keyboard is asked to show.
                Handler().postDelayed(
                    {
                        requireView().findViewById<EditText>(R.id.personaNameEt).requestFocus()
                        val imm =
                            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(
                            requireView().findViewById<EditText>(R.id.personaNameEt),
                            InputMethodManager.SHOW_IMPLICIT
                        )
                    },
                    100 //delay is in milisecond
                )
            } else {
                if (updatedPersona != null) {
                    // copy keeps the loaded persona's id and every other field, changing only
                    // name, color and url. The url comes from customAvatarImage, which the
                    // observer set when the persona loaded.
                    updatedPersona = updatedPersona?.copy(
                        name = requireView().findViewById<EditText>(R.id.personaNameEt).text.toString(),
                        color = "#" + Integer.toHexString(selectedColor),
                        url = customAvatarImage!!
                    )
                    // The persona is updated in the view model first, then the listener gets the
                    // same copied object, and the sheet closes last.
                    AnalyticsManager.updatedPersona()
                    viewModel.updatePersona(updatedPersona!!)
                    personaListener?.onPersonaUpdated(updatedPersona!!)
                    dismiss()
                } else {
                    // A new persona gets a random UUID as its id, the current time, and the
                    // literal "USER" as its final argument. Its colour is hex-encoded the same way
                    // as on the update path.
                    val persona = Persona(
                        UUID.randomUUID().toString(),
                        requireView().findViewById<EditText>(R.id.personaNameEt).text.toString(),
                        "#" + Integer.toHexString(selectedColor),
                        customAvatarImage!!,
                        Date(),
                        "USER"
                    )
                    // topicId!! throws here if the sheet was created without a topic id. That
                    // cannot happen through newInstance, which requires one.
                    viewModel.createPersonaAndAssociate(persona, topicId!!)
                    AnalyticsManager.createdPersona()
                    // The listener gets the local Persona, with the same id the view model stores.
                    personaListener?.onPersonaChoosen(persona)
                    dismiss()
                }
            }
        }
    }

    /**
     * An inner class, so binding can call the fragment's requireContext(). Each row shows one
     * colour resource, tinted, and a click hands that resource id (not a resolved colour) to the
     * selected callback.
     */
    inner class ColorSelectorListAdapter(
        private var values: List<Int>,
        val selected: (Int) -> Unit
    ) :
        RecyclerView.Adapter<ColorSelectorListAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.element_color_selection, parent, false)
            )
        }

        /**
         * The click listener is set again on every bind, so a recycled row always reports the item
         * it currently shows.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = values[position]
            holder.itemView.also {
                it.findViewById<View>(R.id.colorElement).backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        requireContext(),
                        item
                    )
                )
                holder.itemView.setOnClickListener {
                    selected(item)
                }
            }

        }

        override fun getItemCount(): Int {
            return values.size
        }

        /**
         * Swaps in a new list and redraws every row with notifyDataSetChanged, since no item-level
         * change is computed.
         */
        fun update(colors: List<Int>) {
            values = colors
            notifyDataSetChanged()
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        }
    }

    /**
     * Shows one grid cell per avatar customisation category with its name and icon. A click opens
     * CustomizeDialog with that category's options, and the chosen value goes to
     * updateAvatarImage.
     */
    inner class CustomizePersonaUpdateAdapter(private var values: List<Customizations>) :
        RecyclerView.Adapter<CustomizePersonaUpdateAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.element_persona_character, parent, false)
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = values[position]
            holder.itemView.also {
                it.findViewById<TextView>(R.id.itemName).text = item.customizationName
                it.findViewById<ImageView>(R.id.icon).setImageResource(item.customizationIcon)
                it.setOnClickListener {
                    // The dialog's option list is looked up by the category's display name, so
                    // each category name must match what AvatarParams.getCustomList expects.
                    val customizeDialog = CustomizeDialog(
                        item.customizationName,
                        AvatarParams.getCustomList(item.customizationName)
                    )
                    customizeDialog.addListener(object : CustomizeDialog.CustomChooseListener {
                        override fun onSelected(selected: Enum<*>?) {
                            updateAvatarImage(selected)
                        }

                    })
                    // The dialog is shown on the activity's fragment manager, not this fragment's
                    // child manager, under the "Customize_Dialog" tag.
                    customizeDialog.show(
                        requireActivity().supportFragmentManager,
                        "Customize_Dialog"
                    )
                }
            }
        }

        override fun getItemCount(): Int {
            return values.size
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        }
    }

    /**
     * Sets up a horizontal colour strip. A pick resolves the resource id once for selectedColor
     * and again for the tint, so both hold the same ARGB int.
     */
    private fun addColorsList() {
        requireView().findViewById<RecyclerView>(R.id.colorsList).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        val colorsList = requireView().findViewById<RecyclerView>(R.id.colorsList)
        colorsList.adapter = ColorSelectorListAdapter(color) { selectedColor ->
            this.selectedColor = ContextCompat.getColor(requireContext(), selectedColor)
            requireView().findViewById<View>(R.id.avatarBg).backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(requireContext(), selectedColor))
        }
    }

    /**
     * The customisation categories are laid out in a vertical grid three columns wide. The
     * categories come from AvatarParams.getCustomizationList().
     */
    private fun addCustomizationList() {
        requireView().findViewById<RecyclerView>(R.id.personaCustomizeList).layoutManager =
            GridLayoutManager(requireContext(), 3, GridLayoutManager.VERTICAL, false)
        val customizationList = requireView().findViewById<RecyclerView>(R.id.personaCustomizeList)
        customizationList.adapter = CustomizePersonaUpdateAdapter(AvatarParams.getCustomizationList())
    }

    /**
     * Must be called by the host after creating the sheet. Otherwise the persona created or
     * updated on save is not reported back.
     */
    fun addPersonaListener(addpersonaListener: AddPersonaListener) {
        this.personaListener = addpersonaListener
    }

    /**
     * Dispatches on the simple class name of the chosen enum value and passes it to the matching
     * named argument of customize. For example, a value whose class is AvatarParams.Hat takes the
     * Hat branch and is cast back to that type. A null selection or an unmatched class changes
     * nothing. The final loadImage() still runs in every case, so customAvatarImage always
     * reflects the avatar currently shown.
     */
    fun updateAvatarImage(selected: Enum<*>?) {
        when (selected?.javaClass?.simpleName) {
            AvatarParams.LipColor::class.simpleName -> {
                requireView().findViewById<AvatarView>(R.id.customAvatarMaker).customize(
                    lipColor = selected as AvatarParams.LipColor
                )
            }
            AvatarParams.Gender::class.simpleName -> {
                requireView().findViewById<AvatarView>(R.id.customAvatarMaker).customize(
                    gender = selected as AvatarParams.Gender
                )
            }
            AvatarParams.SkinTone::class.simpleName -> {
                requireView().findViewById<AvatarView>(R.id.customAvatarMaker).customize(
                    skinTone = selected as AvatarParams.SkinTone
                )
            }
            AvatarParams.HairStyle::class.simpleName -> {
                requireView().findViewById<AvatarView>(R.id.customAvatarMaker).customize(
                    hair = selected as AvatarParams.HairStyle
                )
            }
            AvatarParams.HairColor::class.simpleName -> {
                requireView().findViewById<AvatarView>(R.id.customAvatarMaker).customize(
                    hairColor = selected as AvatarParams.HairColor
                )
            }
            AvatarParams.Clothing::class.simpleName -> {
                requireView().findViewById<AvatarView>(R.id.customAvatarMaker).customize(
                    clothing = selected as AvatarParams.Clothing
                )
            }
            AvatarParams.ClothingColor::class.simpleName -> {
                requireView().findViewById<AvatarView>(R.id.customAvatarMaker).customize(
                    clothingColor = selected as AvatarParams.ClothingColor
                )
            }
            AvatarParams.Eyes::class.simpleName -> {
                requireView().findViewById<AvatarView>(R.id.customAvatarMaker).customize(
                    eyes = selected as AvatarParams.Eyes
                )
            }
            AvatarParams.EyeBrows::class.simpleName -> {
                requireView().findViewById<AvatarView>(R.id.customAvatarMaker).customize(
                    eyeBrows = selected as AvatarParams.EyeBrows
                )
            }
            AvatarParams.Mouth::class.simpleName -> {
                requireView().findViewById<AvatarView>(R.id.customAvatarMaker).customize(
                    mouth = selected as AvatarParams.Mouth
                )
            }
            AvatarParams.FacialHair::class.simpleName -> {
                requireView().findViewById<AvatarView>(R.id.customAvatarMaker).customize(
                    facialHair = selected as AvatarParams.FacialHair
                )
            }
            AvatarParams.Accessory::class.simpleName -> {
                requireView().findViewById<AvatarView>(R.id.customAvatarMaker).customize(
                    accesory = selected as AvatarParams.Accessory
                )
            }
            AvatarParams.Hat::class.simpleName -> {
                requireView().findViewById<AvatarView>(R.id.customAvatarMaker).customize(
                    hat = selected as AvatarParams.Hat
                )
            }
            AvatarParams.HatColor::class.simpleName -> {
                requireView().findViewById<AvatarView>(R.id.customAvatarMaker).customize(
                    hatColor = selected as AvatarParams.HatColor
                )
            }
            AvatarParams.FaceMask::class.simpleName -> {
                requireView().findViewById<AvatarView>(R.id.customAvatarMaker).customize(
                    faceMask = selected as AvatarParams.FaceMask
                )
            }
            AvatarParams.FaceMaskColor::class.simpleName -> {
                requireView().findViewById<AvatarView>(R.id.customAvatarMaker).customize(
                    faceMaskColor = selected as AvatarParams.FaceMaskColor
                )
            }
        }
        customAvatarImage = requireView().findViewById<AvatarView>(R.id.customAvatarMaker).loadImage()
    }

    companion object {
        /**
         * Stores topicId under "topic_id" and personaId under "persona_id", the keys onViewCreated
         * reads. Passing no personaId stores null, which opens the sheet in create mode.
         */
        fun newInstance(topicId: String, personaId: String? = null): CustomPersonaBottomSheet {

            val args = Bundle()
            args.putString("topic_id", topicId)
            args.putString("persona_id", personaId)
            val fragment = CustomPersonaBottomSheet()
            fragment.arguments = args
            return fragment
        }
    }
}
