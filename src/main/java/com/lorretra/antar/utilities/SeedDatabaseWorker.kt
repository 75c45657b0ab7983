/*
 * Seeds the app database with a fixed set of system personas when run as a background WorkManager
 * job, then records which persona is the default. doWork builds the personas through
 * getSystemPersonas, inserts them through the persona DAO, and writes the default persona's id to
 * the default shared preferences. getSystemPersonas pairs each persona's name and colour resource
 * with an avatar URL from the companion's avatarmap. That map is filled once in the companion's
 * init block and is looked up by name. The map keys must therefore stay in step with the persona
 * string resources, or building the personas throws.
 */
package com.lorretra.antar.utilities

import android.content.Context
import androidx.preference.PreferenceManager
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.lorretra.antar.R
import com.lorretra.antar.data.AppDatabase
import com.lorretra.antar.data.Persona
import java.util.Date
import kotlinx.coroutines.coroutineScope

// Worker which fills the database with seed personas.
class SeedDatabaseWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {
    /**
     * Companion state is shared by every worker instance in the process. avatarmap is filled once,
     * when the companion is first initialized, before any doWork call can read it.
     */
    companion object {
        private const val TAG = "SeedDatabaseWorker"

        /**
         * Maps a persona name to the avatar image URL stored with that persona. It is public and
         * mutable, so any code that adds, replaces or removes an entry changes what later
         * getSystemPersonas calls put into new personas. Keys are case-sensitive English words,
         * and getSystemPersonas looks them up with resource strings. For example, the entry "Love"
         * is found only if R.string.persona_love resolves to exactly "Love".
         */
        val avatarmap: MutableMap<String, String> = mutableMapOf()
        /**
         * Each assignment overwrites any earlier value for the same key, so a repeated key would
         * keep only its last URL.
         */
        init {

            // The Default entry is read with the literal key "Default" rather than through a
            // string resource, so it is found whatever the default persona's display name is. Its
            // URL also differs from the rest by setting faceMask=true.
            avatarmap["Default"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=concerned&eyes=normal&faceMask=true&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=openSmile&skinTone=light"
            // From here on the URLs share one base avatar and vary mainly in the eyebrows, eyes
            // and mouth parameters, which give each feeling its expression. For example, this
            // entry sets eyes=happy where Default has eyes=normal.
            avatarmap["Appreciation"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=concerned&eyes=happy&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=openSmile&skinTone=light"
            avatarmap["Love"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=concerned&eyes=heart&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=openSmile&skinTone=light"
            avatarmap["Passion"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=raised&eyes=normal&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=grin&skinTone=light"

            // Blank lines only group the entries for reading. Every read is a lookup by key, so
            // the map's insertion order plays no part in what a persona receives.
            avatarmap["Enthusiasm"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=angry&eyes=simple&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=serious&skinTone=light"
            avatarmap["Belief"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=leftLowered&eyes=content&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=serious&skinTone=light"
            avatarmap["Optimist"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=raised&eyes=content&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=openSmile&skinTone=light"
            avatarmap["Hopeful"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=raised&eyes=happy&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=openSmile&skinTone=light"
            avatarmap["Content"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=raised&eyes=happy&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=grin&skinTone=light"

            avatarmap["Bored"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=serious&eyes=squint&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=serious&skinTone=light"
            avatarmap["Pessimist"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=leftLowered&eyes=squint&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=sad&skinTone=light"
            avatarmap["Frustrated"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=angry&eyes=squint&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=serious&skinTone=light"
            avatarmap["Overwhelmed"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=raised&eyes=happy&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=open&skinTone=light"
            avatarmap["Disappointed"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=concerned&eyes=leftTwitch&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=sad&skinTone=light"

            avatarmap["Doubtful"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=leftLowered&eyes=squint&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=serious&skinTone=light"
            avatarmap["Worried"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=raised&eyes=simple&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=sad&skinTone=light"
            avatarmap["Blame"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=angry&eyes=dizzy&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=sad&skinTone=light"
            avatarmap["Discouraged"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=raised&eyes=dizzy&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=sad&skinTone=light"
            avatarmap["Angry"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=angry&eyes=leftTwitch&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=serious&skinTone=light"

            // Changing a URL here affects only personas built afterwards; rows already inserted
            // keep the URL they were created with.
            avatarmap["Revenge"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=angry&eyes=squint&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=serious&skinTone=light"
            avatarmap["Hateful"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=angry&eyes=squint&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=openSmile&skinTone=light"
            avatarmap["Jealous"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=angry&eyes=content&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=serious&skinTone=light"
            avatarmap["Insecure"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=raised&eyes=leftTwitch&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=sad&skinTone=light"

            avatarmap["Afraid"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=serious&eyes=leftTwitch&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=sad&skinTone=light"
            // Grief is the last key. A new persona added to getSystemPersonas needs a matching key
            // in this block, spelled exactly as its resource string resolves.
            avatarmap["Grief"] = "https://bigheads.io/svg?accessory=none&body=chest&circleColor=blue&clothing=shirt&clothingColor=blue&eyebrows=concerned&eyes=simple&faceMask=false&facialHair=none&graphic=gatsby&hair=short&hairColor=black&hat=none&hatColor=blue&lashes=false&lipColor=pink&mask=true&mouth=sad&skinTone=light"

        }
    }

    /**
     * Runs as a CoroutineWorker; coroutineScope gives the block its own scope, and the return
     * label targets that lambda. Nothing here catches exceptions. A failed resource lookup, a
     * missing avatar key or a failed insert therefore leaves doWork by throwing before
     * Result.success() is reached, and the preference is not written.
     */
    override suspend fun doWork(): Result = coroutineScope {
        // Gets the database through AppDatabase.getInstance, passing the application context
        // rather than a shorter-lived one.
        val feelingDatabase = AppDatabase.getInstance(applicationContext)
        // All personas are built in memory first, so a missing map key throws before anything is
        // inserted.
        val defaultPersonas = getSystemPersonas()
        // The spread operator passes the array's elements as the DAO's vararg parameters, so all
        // personas go to a single insertAll call.
        feelingDatabase.personaDao().insertAll(*defaultPersonas)

        // Store the id of the persona named as the default persona in shared preferences.
        val defaultPersona = defaultPersonas.firstOrNull {
            // Matches on the resolved display name. Because getSystemPersonas puts the persona
            // named by R.string.persona_default first, the search stops at index 0. The id is
            // taken from that in-memory object and is not read back from the database.
            it.name == applicationContext.resources.getString(R.string.persona_default)
        }
        // apply() updates the in-memory preferences at once and writes them to disk
        // asynchronously, so the worker does not block on the write.
        PreferenceManager.getDefaultSharedPreferences(applicationContext)
            .edit()
            .putString(DEFAULT_PERSONA_ID_KEY, defaultPersona?.id)
            .apply()

        // Success is reported only after insertAll has returned and the preference edit has been
        // queued.
        return@coroutineScope Result.success()
    }

    /**
     * Generate default personas.
     */
    fun getSystemPersonas(): Array<Persona> {
        // Resources reflect the application's current configuration, so names are resolved in
        // whatever locale is active when the worker runs.
        val resourceGetter = applicationContext.resources
        // Builds 22 personas in a fixed order with the default first, which doWork's search relies
        // on. Each name comes from a string resource and doubles as the avatarmap key; only the
        // default uses a literal key. The !! on each lookup throws NullPointerException if the
        // resolved name has no key, for instance in a locale where persona_love is translated.
        // Colours are stored as the string Resources.getString returns for a colour resource. Each
        // Date() is taken as its persona is built, so the times differ only by the time spent
        // building the array.
        return arrayOf(
            Persona(
                name = resourceGetter.getString(R.string.persona_default),
                color = resourceGetter.getString(R.color.darkGray),
                time = Date(),
                url = avatarmap["Default"]!!
            ),
            Persona(
                name = resourceGetter.getString(R.string.persona_appreciation),
                color = resourceGetter.getString(R.color.appreciation),
                time = Date(),
                url = avatarmap[resourceGetter.getString(R.string.persona_appreciation)]!!
            ),
            Persona(
                name = resourceGetter.getString(R.string.persona_love),
                color = resourceGetter.getString(R.color.love),
                time = Date(),
                url = avatarmap[resourceGetter.getString(R.string.persona_love)]!!
            ),
            Persona(
                name = resourceGetter.getString(R.string.persona_passion),
                color = resourceGetter.getString(R.color.passion),
                time = Date(),
                url = avatarmap[resourceGetter.getString(R.string.persona_passion)]!!
            ),
            Persona(
                name = resourceGetter.getString(R.string.persona_enthusiasm),
                color = resourceGetter.getString(R.color.enthusiasm),
                time = Date(),
                url = avatarmap[resourceGetter.getString(R.string.persona_enthusiasm)]!!
            ),
            Persona(
                name = resourceGetter.getString(R.string.persona_belief),
                color = resourceGetter.getString(R.color.belief),
                time = Date(),
                url = avatarmap[resourceGetter.getString(R.string.persona_belief)]!!
            ),
            Persona(
                name = resourceGetter.getString(R.string.persona_hopeful),
                color = resourceGetter.getString(R.color.hopeful),
                time = Date(),
                url = avatarmap[resourceGetter.getString(R.string.persona_hopeful)]!!
            ),
            Persona(
                name = resourceGetter.getString(R.string.persona_content),
                color = resourceGetter.getString(R.color.content),
                time = Date(),
                url = avatarmap[resourceGetter.getString(R.string.persona_content)]!!
            ),
            Persona(
                name = resourceGetter.getString(R.string.persona_bored),
                color = resourceGetter.getString(R.color.bored),
                time = Date(),
                url = avatarmap[resourceGetter.getString(R.string.persona_bored)]!!
            ),
            Persona(
                name = resourceGetter.getString(R.string.persona_overwhelmed),
                color = resourceGetter.getString(R.color.overwhelmed),
                time = Date(),
                url = avatarmap[resourceGetter.getString(R.string.persona_overwhelmed)]!!
            ),
            Persona(
                name = resourceGetter.getString(R.string.persona_disappointed),
                color = resourceGetter.getString(R.color.disappointed),
                time = Date(),
                url = avatarmap[resourceGetter.getString(R.string.persona_disappointed)]!!
            ),
            Persona(
                name = resourceGetter.getString(R.string.persona_doubtful),
                color = resourceGetter.getString(R.color.doubt),
                time = Date(),
                url = avatarmap[resourceGetter.getString(R.string.persona_doubtful)]!!
            ),
            Persona(
                name = resourceGetter.getString(R.string.persona_worried),
                color = resourceGetter.getString(R.color.worry),
                time = Date(),
                url = avatarmap[resourceGetter.getString(R.string.persona_worried)]!!
            ),

            Persona(
                name = resourceGetter.getString(R.string.persona_blame),
                color = resourceGetter.getString(R.color.blame),
                time = Date(),
                url = avatarmap[resourceGetter.getString(R.string.persona_blame)]!!
            ),
            Persona(
                name = resourceGetter.getString(R.string.persona_discouraged),
                color = resourceGetter.getString(R.color.discourage),
                time = Date(),
                url = avatarmap[resourceGetter.getString(R.string.persona_discouraged)]!!
            ),
            Persona(
                name = resourceGetter.getString(R.string.persona_angry),
                color = resourceGetter.getString(R.color.anger),
                time = Date(),
                url = avatarmap[resourceGetter.getString(R.string.persona_angry)]!!
            ),
            Persona(
                name = resourceGetter.getString(R.string.persona_revenge),
                color = resourceGetter.getString(R.color.revenge),
                time = Date(),
                url = avatarmap[resourceGetter.getString(R.string.persona_revenge)]!!
            ),
            Persona(
                name = resourceGetter.getString(R.string.persona_hateful),
                color = resourceGetter.getString(R.color.hatred),
                time = Date(),
                url = avatarmap[resourceGetter.getString(R.string.persona_hateful)]!!
            ),
            Persona(
                name = resourceGetter.getString(R.string.persona_jealous),
                color = resourceGetter.getString(R.color.jealous),
                time = Date(),
                url = avatarmap[resourceGetter.getString(R.string.persona_jealous)]!!
            ),
            Persona(
                name = resourceGetter.getString(R.string.persona_insecure),
                color = resourceGetter.getString(R.color.insecure),
                time = Date(),
                url = avatarmap[resourceGetter.getString(R.string.persona_insecure)]!!
            ),
            Persona(
                name = resourceGetter.getString(R.string.persona_afraid),
                color = resourceGetter.getString(R.color.fear),
                time = Date(),
                url = avatarmap[resourceGetter.getString(R.string.persona_afraid)]!!
            ),
            Persona(
                name = resourceGetter.getString(R.string.persona_grief),
                color = resourceGetter.getString(R.color.grief),
                time = Date(),
                url = avatarmap[resourceGetter.getString(R.string.persona_grief)]!!
            )
        )
    }
}
