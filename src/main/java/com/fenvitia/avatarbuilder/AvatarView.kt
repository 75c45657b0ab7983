/*
 * A FrameLayout that keeps one enum value per avatar trait, seeds them through randomEnum in every
 * constructor and inflates its layout as its own children. customize overwrites only the traits it
 * is given, and random reseeds a fixed set of traits before returning loadImage's result.
 * loadImageOld turns the current traits into a query string, loads it as a vector image into the
 * avatarImage child and redraws once the load is ready. The layout must be inflated before
 * loadImageOld runs, because it looks up the ImageView among this view's children.
 */
package com.fenvitia.avatarbuilder

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import android.widget.ImageView
import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou
import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYouListener

class AvatarView : FrameLayout {
    /**
     * Log tag shared by the load listener and the path log in loadImageOld.
     */
    private val TAG = "PERSONA_AVATAR"
    /**
     * Each trait is lateinit, and all three constructors assign every one before initView, so
     * reading a trait after construction never hits an unset property.
     */
    lateinit var accessory: AvatarParams.Accessory
    lateinit var gender: AvatarParams.Gender
    lateinit var clothing: AvatarParams.Clothing
    lateinit var clothingColor: AvatarParams.ClothingColor
    lateinit var eyeBrows: AvatarParams.EyeBrows
    lateinit var eyes: AvatarParams.Eyes
    lateinit var facialHair: AvatarParams.FacialHair
    lateinit var hair: AvatarParams.HairStyle
    lateinit var hairColor: AvatarParams.HairColor
    lateinit var hat: AvatarParams.Hat
    lateinit var hatColor: AvatarParams.HatColor
    lateinit var lipColor: AvatarParams.LipColor
    lateinit var faceMask: AvatarParams.FaceMask
    lateinit var faceMaskColor: AvatarParams.FaceMaskColor
    lateinit var mouth: AvatarParams.Mouth
    lateinit var skinTone: AvatarParams.SkinTone
    lateinit var lashes: AvatarParams.Lashes

    /**
     * Constructor for creating the view from code; it seeds the traits the same way as the other
     * two.
     */
    constructor(context: Context) : super(context) {
        accessory = randomEnum<AvatarParams.Accessory>()
        gender = randomEnum<AvatarParams.Gender>()
        clothing = randomEnum<AvatarParams.Clothing>()
        clothingColor = randomEnum<AvatarParams.ClothingColor>()
        eyeBrows = randomEnum<AvatarParams.EyeBrows>()
        eyes = randomEnum<AvatarParams.Eyes>()
        facialHair = randomEnum<AvatarParams.FacialHair>()
        hair = randomEnum<AvatarParams.HairStyle>()
        hairColor = randomEnum<AvatarParams.HairColor>()
        hat = randomEnum<AvatarParams.Hat>()
        hatColor = randomEnum<AvatarParams.HatColor>()
        lipColor = randomEnum<AvatarParams.LipColor>()
        faceMask = randomEnum<AvatarParams.FaceMask>()
        faceMaskColor = randomEnum<AvatarParams.FaceMaskColor>()
        mouth = randomEnum<AvatarParams.Mouth>()
        skinTone = randomEnum<AvatarParams.SkinTone>()
        lashes = randomEnum<AvatarParams.Lashes>()
        initView()
    }

    /**
     * Constructor used for XML inflation; attrs go only to the superclass and never set any trait.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        accessory = randomEnum<AvatarParams.Accessory>()
        gender = randomEnum<AvatarParams.Gender>()
        clothing = randomEnum<AvatarParams.Clothing>()
        clothingColor = randomEnum<AvatarParams.ClothingColor>()
        eyeBrows = randomEnum<AvatarParams.EyeBrows>()
        eyes = randomEnum<AvatarParams.Eyes>()
        facialHair = randomEnum<AvatarParams.FacialHair>()
        hair = randomEnum<AvatarParams.HairStyle>()
        hairColor = randomEnum<AvatarParams.HairColor>()
        hat = randomEnum<AvatarParams.Hat>()
        hatColor = randomEnum<AvatarParams.HatColor>()
        lipColor = randomEnum<AvatarParams.LipColor>()
        faceMask = randomEnum<AvatarParams.FaceMask>()
        faceMaskColor = randomEnum<AvatarParams.FaceMaskColor>()
        mouth = randomEnum<AvatarParams.Mouth>()
        skinTone = randomEnum<AvatarParams.SkinTone>()
        lashes = randomEnum<AvatarParams.Lashes>()
        initView()
    }

    /**
     * Same seeding as the other constructors, with defStyleAttr passed through to FrameLayout.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        accessory = randomEnum<AvatarParams.Accessory>()
        gender = randomEnum<AvatarParams.Gender>()
        clothing = randomEnum<AvatarParams.Clothing>()
        clothingColor = randomEnum<AvatarParams.ClothingColor>()
        eyeBrows = randomEnum<AvatarParams.EyeBrows>()
        eyes = randomEnum<AvatarParams.Eyes>()
        facialHair = randomEnum<AvatarParams.FacialHair>()
        hair = randomEnum<AvatarParams.HairStyle>()
        hairColor = randomEnum<AvatarParams.HairColor>()
        hat = randomEnum<AvatarParams.Hat>()
        hatColor = randomEnum<AvatarParams.HatColor>()
        lipColor = randomEnum<AvatarParams.LipColor>()
        faceMask = randomEnum<AvatarParams.FaceMask>()
        faceMaskColor = randomEnum<AvatarParams.FaceMaskColor>()
        mouth = randomEnum<AvatarParams.Mouth>()
        skinTone = randomEnum<AvatarParams.SkinTone>()
        lashes = randomEnum<AvatarParams.Lashes>()
        initView()
    }

    private fun initView() {
        // Passing this as the root attaches the inflated layout to this FrameLayout, which is what
        // lets findViewById(R.id.avatarImage) succeed later.
        inflate(context, R.layout.avatar_view, this)
    }


    fun loadImage(url: String? = null): String {


        return ""
    }

    /**
     * Builds the image path from the traits unless url is given, starts the load and returns the
     * path at once; a failed load does not change the returned value.
     */
    fun loadImageOld(url: String? = null) : String {
        var avatarImage = findViewById<ImageView>(R.id.avatarImage)
        // Only Gender.MALE maps to "chest"; every other Gender value maps to "breasts".
        var body = if (gender == AvatarParams.Gender.MALE) "chest" else "breasts"
        // A non-null url replaces the whole query, so the traits are ignored; otherwise each trait
        // contributes its value(), and circleColor, graphic and mask stay fixed.
        var path =
            url ?: "https://bigheads.io/svg?accessory=${accessory.value()}&body=$body&circleColor=blue&clothing=${clothing.value()}&clothingColor=${clothingColor.value()}&eyebrows=${eyeBrows.value()}&eyes=${eyes.value()}&facialHair=${facialHair.value()}&graphic=none&hair=${hair.value()}&hairColor=${hairColor.value()}&hat=${hat.value()}&hatColor=${hatColor.value()}&lipColor=${lipColor.value()}&mask=true&mouth=${mouth.value()}&skinTone=${skinTone.value()}&faceMask=${faceMask.value()}&faceMaskColor=${faceMaskColor.value()}"
        // Glide loads asynchronously, so the listener callbacks below run after this method has
        // already returned.
        GlideToVectorYou.init()
            .with(context)
            .withListener(object : GlideToVectorYouListener {
                // A failure is only logged; nothing is retried and no exception reaches the
                // caller.
                override fun onLoadFailed() {
                    Log.i(TAG, "onLoadFailed")
                }

                override fun onResourceReady() {
                    Log.i(TAG, "onResourceReady")
                    // Invalidating after the resource is ready makes this view redraw with the new
                    // image.
                    invalidate()
                }
            })
            .load(Uri.parse(path), avatarImage)


        // The full path is logged at error level on every call, whether url was given or built.
        Log.e(TAG, path)

        return path
    }

    /**
     * Each non-null argument overwrites the matching trait and each null leaves it as it is, so
     * customize(hat = h) changes only hat; no image is loaded here.
     */
    fun customize(
        accesory: AvatarParams.Accessory? = null,
        gender: AvatarParams.Gender? = null,
        clothingColor: AvatarParams.ClothingColor? = null,
        clothing: AvatarParams.Clothing? = null,
        eyeBrows: AvatarParams.EyeBrows? = null,
        eyes: AvatarParams.Eyes? = null,
        facialHair: AvatarParams.FacialHair? = null,
        hair: AvatarParams.HairStyle? = null,
        hat: AvatarParams.Hat? = null,
        hatColor: AvatarParams.HatColor? = null,
        lipColor: AvatarParams.LipColor? = null,
        mouth: AvatarParams.Mouth? = null,
        skinTone: AvatarParams.SkinTone? = null,
        hairColor: AvatarParams.HairColor? = null,
        faceMask: AvatarParams.FaceMask? = null,
        faceMaskColor: AvatarParams.FaceMaskColor? = null,
    ) {
        // The block ignores it and assigns the parameter itself, which smart-casts to non-null
        // because parameters are read-only.
        accesory?.let {
            this.accessory = accesory
        }
        gender?.let {
            this.gender = gender
        }
        clothingColor?.let {
            this.clothingColor = clothingColor
        }
        clothing?.let {
            this.clothing = clothing
        }
        eyeBrows?.let {
            this.eyeBrows = eyeBrows
        }
        eyes?.let {
            this.eyes = eyes
        }
        facialHair?.let {
            this.facialHair = facialHair
        }
        hair?.let {
            this.hair = hair
        }
        hat?.let {
            this.hat = hat
        }
        hatColor?.let {
            this.hatColor = hatColor
        }
        lipColor?.let {
            this.lipColor = lipColor
        }
        mouth?.let {
            this.mouth = mouth
        }
        skinTone?.let {
            this.skinTone = skinTone
        }
        hairColor?.let {
            this.hairColor = hairColor
        }
        faceMask?.let {
            this.faceMask = faceMask
        }
        faceMaskColor?.let {
            this.faceMaskColor = faceMaskColor
        }

    }

    /**
     * Gives sixteen traits new values through randomEnum and then returns loadImage's result.
     */
    fun random() : String {
        accessory = randomEnum<AvatarParams.Accessory>()
        gender = randomEnum<AvatarParams.Gender>()
        clothing = randomEnum<AvatarParams.Clothing>()
        clothingColor = randomEnum<AvatarParams.ClothingColor>()
        eyeBrows = randomEnum<AvatarParams.EyeBrows>()
        eyes = randomEnum<AvatarParams.Eyes>()
        facialHair = randomEnum<AvatarParams.FacialHair>()
        hair = randomEnum<AvatarParams.HairStyle>()
        hairColor = randomEnum<AvatarParams.HairColor>()
        hat = randomEnum<AvatarParams.Hat>()
        hatColor = randomEnum<AvatarParams.HatColor>()
        lipColor = randomEnum<AvatarParams.LipColor>()
        mouth = randomEnum<AvatarParams.Mouth>()
        skinTone = randomEnum<AvatarParams.SkinTone>()
        faceMask = randomEnum<AvatarParams.FaceMask>()
        faceMaskColor = randomEnum<AvatarParams.FaceMaskColor>()
        return loadImage()
    }
}
