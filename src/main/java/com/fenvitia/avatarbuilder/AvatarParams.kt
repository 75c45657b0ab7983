/*
 * Defines each selectable avatar trait as an enum and turns those traits into picker data and a
 * random avatar SVG request URL. getCustomizationList supplies the display titles. getCustomList
 * turns a title into the names of that trait's constants, and getEnumValue maps a title plus a
 * chosen name back to a constant, so all three must use identical title strings.
 * getRandomAvatarUrl draws one constant per trait with randomEnum and writes each into the query
 * string through value(), which turns constant names into camelCase.
 */
package com.fenvitia.avatarbuilder

import java.security.SecureRandom

object AvatarParams {

    enum class AvatarMask {
        TRUE, FALSE
    }

    enum class Gender {
        MALE, FEMALE
    }

    enum class LipColor {
        RED, PURPLE, PINK, TURQOISE, GREEN
    }

    enum class SkinTone {
        LIGHT, YELLOW, BROWN, DARK, RED, BLACK
    }

    enum class HairStyle {
        NONE, LONG, BUN, SHORT, PIXIE, BALDING, BUZZ, AFRO, BOB
    }

    enum class HairColor {
        BLONDE, ORANGE, BLACK, WHITE, BROWN, BLUE, PINK
    }

    enum class Clothing {
        NAKED, SHIRT, DRESS_SHIRT, VNECK, TANK_TOP, DRESS
    }

    enum class ClothingColor {
        WHITE, BLUE, BLACK, GREEN, RED
    }

    enum class Eyes {
        NORMAL, LEFT_TWITCH, HAPPY, CONTENT, SQUINT, SIMPLE, DIZZY, WINK, HEART
    }

    enum class EyeBrows {
        RAISED, LEFT_LOWERED, SERIOUS, ANGRY, CONCERNED
    }

    enum class Mouth {
        GRIN, SAD, OPEN_SMILE, LIPS, OPEN, SERIOUS, TONGUE
    }

    enum class FacialHair {
        NONE, STUBBLE, MEDIUM_BEARD
    }

    enum class Accessory {
        NONE, ROUND_GLASSES, TINY_GLASSES, SHADES
    }

    enum class Hat {
        NONE, BEANIE, TURBAN
    }

    enum class HatColor {
        WHITE, BLUE, BLACK, GREEN, RED
    }

    enum class Lashes {
        TRUE, FALSE
    }

    /**
     * As an enum rather than a Boolean it can go through randomEnum and value() like every other
     * trait, producing "true" or "false" in the query string.
     */
    enum class FaceMask {
        TRUE, FALSE
    }

    enum class FaceMaskColor {
        WHITE, BLUE, BLACK, GREEN, RED
    }

    fun getRandomAvatarUrl(): String {
        val skinTone: SkinTone = randomEnum(SkinTone::class.java)
        val lipColor: LipColor = randomEnum(LipColor::class.java)
        val hairStyle: HairStyle = randomEnum(HairStyle::class.java)
        val hairColor: HairColor = randomEnum(HairColor::class.java)
        val clothing: Clothing = randomEnum(Clothing::class.java)
        val clothingColor: ClothingColor = randomEnum(ClothingColor::class.java)
        val eyes: Eyes = randomEnum(Eyes::class.java)
        val eyeBrows: EyeBrows = randomEnum(EyeBrows::class.java)
        val facialHair: FacialHair = randomEnum(FacialHair::class.java)
        val accessory: Accessory = randomEnum(Accessory::class.java)
        val hat: Hat = randomEnum(Hat::class.java)
        val hatColor: HatColor = randomEnum(HatColor::class.java)
        val mouth: Mouth = randomEnum(Mouth::class.java)
        // Each trait is drawn independently with equal odds, so combinations such as a hat colour
        // alongside Hat.NONE can occur.
        val faceMaske: FaceMask = randomEnum(FaceMask::class.java)
        val faceMaskColor: FaceMaskColor = randomEnum(FaceMaskColor::class.java)
        val gender: Gender = randomEnum(Gender::class.java)
        val lashes: Lashes = randomEnum(Lashes::class.java)
        // Gender only affects the body parameter; it has no query parameter of its own.
        val bodyVal = if (gender == Gender.MALE) "chest" else "breasts"
        // circleColor, graphic and mask are fixed, and every other parameter comes from value(),
        // for example Accessory.ROUND_GLASSES gives "roundGlasses" and Eyes.LEFT_TWITCH gives
        // "leftTwitch". value() yields only letters, so the pieces are joined without URL
        // encoding.
        return "https://bigheads.io/svg?accessory=" + accessory.value() +
                "&body=${bodyVal}" +
                "&circleColor=blue" +
                "&clothing=" + clothing.value() +
                "&clothingColor=" + clothingColor.value() +
                "&eyebrows=" + eyeBrows.value() +
                "&eyes=" + eyes.value() +
                "&facialHair=" + facialHair.value() +
                "&graphic=none" +
                "&hair=" + hairStyle.value() +
                "&hairColor=" + hairColor.value() +
                "&hat=" + hat.value() +
                "&hatColor=" + hatColor.value() +
                "&lipColor=" + lipColor.value() +
                "&mask=true" +
                "&mouth=" + mouth.value() +
                "&skinTone=" + skinTone.value() +
                "&faceMask=" + faceMaske.value() +
                "&faceMaskColor=" + faceMaskColor.value()
    }

    /**
     * A new list is built on each call. Each title here is also a key in getCustomList and
     * getEnumValue, and renaming one in only some places makes those lookups fall through to their
     * else branches.
     */
    fun getCustomizationList(): List<Customizations>{
        val list = mutableListOf<Customizations>()
        list.add(Customizations("Gender", R.drawable.ic_gender))
        list.add(Customizations("Lip Color", R.drawable.ic_lips))
        list.add(Customizations("Skin Tone", R.drawable.ic_skin))
        list.add(Customizations("Hair Style", R.drawable.ic_hair))
        list.add(Customizations("Hair Color", R.drawable.ic_rainbow))
        list.add(Customizations("Clothing", R.drawable.ic_clothing))
        list.add(Customizations("Clothing Color", R.drawable.ic_rainbow))
        list.add(Customizations("Eyes", R.drawable.ic_eyes))
        list.add(Customizations("Eye Brows", R.drawable.ic_eye_brows))
        list.add(Customizations("Mouth", R.drawable.ic_mouth))
        list.add(Customizations("Facial Hair", R.drawable.ic_face_hair))
        list.add(Customizations("Accessory", R.drawable.ic_glasses))
        list.add(Customizations("Hat", R.drawable.ic_hat))
        list.add(Customizations("Hat Color", R.drawable.ic_rainbow))
        list.add(Customizations("Face Mask", R.drawable.ic_mask))
        list.add(Customizations("Face Mask Color", R.drawable.ic_rainbow))
        return list
    }

    /**
     * Returns the constant names in declaration order, for example "Hat" gives ["NONE", "BEANIE",
     * "TURBAN"]. An unknown title gives an empty array rather than an error.
     */
    fun getCustomList(value: String): Array<String> {
        return when (value) {
            "Gender" -> getValues(Gender::class.java).toTypedArray()
            "Lip Color" -> getValues(LipColor::class.java).toTypedArray()
            "Skin Tone" -> getValues(SkinTone::class.java).toTypedArray()
            "Hair Style" -> getValues(HairStyle::class.java).toTypedArray()
            "Hair Color" -> getValues(HairColor::class.java).toTypedArray()
            "Clothing" -> getValues(Clothing::class.java).toTypedArray()
            "Clothing Color" -> getValues(ClothingColor::class.java).toTypedArray()
            "Eyes" -> getValues(Eyes::class.java).toTypedArray()
            "Eye Brows" -> getValues(EyeBrows::class.java).toTypedArray()
            "Mouth" -> getValues(Mouth::class.java).toTypedArray()
            "Facial Hair" -> getValues(FacialHair::class.java).toTypedArray()
            "Accessory" -> getValues(Accessory::class.java).toTypedArray()
            "Hat" -> getValues(Hat::class.java).toTypedArray()
            "Hat Color" -> getValues(HatColor::class.java).toTypedArray()
            "Face Mask" -> getValues(FaceMask::class.java).toTypedArray()
            "Face Mask Color" -> getValues(FaceMaskColor::class.java).toTypedArray()
            else -> arrayOf()
        }
    }

    /**
     * Reverses getCustomList: a name taken from that array round-trips to its constant. An unknown
     * title returns null, but a known title with a name that is not one of its constants makes
     * valueOf throw IllegalArgumentException.
     */
    fun getEnumValue(title: String, value: String): Enum<*>? {
        return when (title) {
            "Gender" -> Gender.valueOf(value)
            "Lip Color" -> LipColor.valueOf(value)
            "Skin Tone" -> SkinTone.valueOf(value)
            "Hair Style" -> HairStyle.valueOf(value)
            "Hair Color" -> HairColor.valueOf(value)
            "Clothing" -> Clothing.valueOf(value)
            "Clothing Color" -> ClothingColor.valueOf(value)
            "Eyes" -> Eyes.valueOf(value)
            "Eye Brows" -> EyeBrows.valueOf(value)
            "Mouth" -> Mouth.valueOf(value)
            "Facial Hair" -> FacialHair.valueOf(value)
            "Accessory" -> Accessory.valueOf(value)
            "Hat" -> Hat.valueOf(value)
            "Hat Color" -> HatColor.valueOf(value)
            "Face Mask" -> FaceMask.valueOf(value)
            "Face Mask Color" -> FaceMaskColor.valueOf(value)
            else -> null
        }
    }
}

/**
 * Uses name rather than value(), so the strings match what valueOf expects in getEnumValue. If
 * enumConstants is null, the safe call leaves the list empty.
 */
fun <T : Enum<*>> getValues(clazz: Class<T>): List<String> {
    val list = arrayListOf<String>()
    clazz.enumConstants?.forEach { list.add(it.name) }
    return list
}

/**
 * Being reified, the class argument defaults to T's class, so callers may pass it or let it be
 * inferred.
 */
inline fun <reified T : Enum<*>> randomEnum(clazz: Class<T> = T::class.java): T {
    // Creates a fresh SecureRandom on every call, and getRandomAvatarUrl makes seventeen such
    // calls for each URL.
    val random = SecureRandom()
    val constants = clazz.enumConstants
    // nextInt(size) returns an index in 0 until size, so every constant is equally likely. An enum
    // with no constants would make nextInt throw, but every enum declared here has at least two.
    val index = random.nextInt(constants.size)
    return constants[index]
}

// Turns a constant name like TINY_GLASSES into camelCase ("tinyGlasses").
fun Enum<*>.value(): String {
    // Relies on toString returning the constant name, which holds for these enums because none of
    // them overrides it.
    val camelKey = this.toString().lowercase()
    // A name with no underscore splits into one piece and is returned only lowercased, for example
    // BLONDE gives "blonde".
    return if (camelKey.split("_").size > 1) {
        val array = camelKey.split("_")
        val sb = StringBuilder()
        for (index in 0 until array.size) {
            // Only the first piece stays fully lowercase. For LEFT_LOWERED the pieces "left" and
            // "lowered" become "left" plus "Lowered", giving "leftLowered".
            sb.append(if (index == 0) array[index] else array[index].capitalize())
        }
        sb.toString()
    } else {
        camelKey
    }
}
