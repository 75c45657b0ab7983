/*
 * Presents the persona manager as a Compose screen inside a Fragment. onCreateView reads the
 * connection status once and hands two flags plus the fragment to PersonaManagerContentLambda,
 * which leads into PersonaManagerContent. That static method reads the persona list, the selected
 * persona and the session and message counts from the view model returned by getViewModel. It
 * draws a sidebar list beside a details pane and wires clicks to helper classes that receive the
 * fragment and onNavigate. Selection changes come back through the PersonaListener callbacks into
 * the view model, and createSession creates a dated topic, opens the chat screen and records
 * onboarding and analytics events.
 */
package com.lorretra.antar.ui.home;

import a5.z_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.s1_2;
import androidx.compose.ui.platform.ComposeView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.e1_2;
import androidx.lifecycle.v0_2;

import c1.f0_2;
import c1.u_2;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorretra.antar.data.AppDatabase;
import com.lorretra.antar.data.ChatRepository;
import com.lorretra.antar.data.OnboardingEventType;
import com.lorretra.antar.data.Persona;

import fe.s_2;

import g0.p0_2;

import j$.time.LocalDate;
import j$.time.format.DateTimeFormatter;

import j0.q0_2;
import j0.u2_2;
import j0.w2_2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import l0.b2_2;
import l0.n1_2;
import l0.v1_2;

import listeners.PersonaListener;

import ma.x0_2;

import p1.r_2;

import personamanager.AllPersonasClick;
import personamanager.DeletePersonaClick;
import personamanager.PersonaActionClick;
import personamanager.PersonaComposables;
import personamanager.PersonaListContent;
import personamanager.PersonaManagerContentRestart;
import personamanager.PersonaScreenEffect;
import personamanager.StartSessionClick;
import personamanager.ViewSessionsClick;

import r1.a0_2$a;
import r1.g_2$a_2$c;
import r1.g_2$a_2$e;

import theme.TypeKt;

import utils.AppPrefs;
import utils.ConnectivityChecker;
import utils.OnboardingTracker;

import viewmodels.PersonaViewModel;
import viewmodels.PersonaViewModelFactory;

import x.e$h;
import x.k1_2;
import x.v_2;

import x1.b0_2;

public final class PersonaManagerFragment extends Fragment implements PersonaListener {
    public static final int $stable;
    /**
     * Holder for the screen's view model, set once in the constructor; getViewModel casts its
     * getValue() result to PersonaViewModel on every call.
     */
    public final v0_2 viewModel;

    static {
        $stable = 0;
    }

    /**
     * Builds the viewModel holder from a factory producer, an owner chain that starts at this
     * fragment, and store and creation-extras providers.
     */
    public PersonaManagerFragment() {
        // Builds the view model factory from the app database
        final class FactoryProducer extends re.k_2 implements qe.a_2 {
            @Override
            public final Object z() {
                // requireContext() throws IllegalStateException when the fragment has no context,
                // so z() can only succeed once the fragment is attached.
                Context context = PersonaManagerFragment.this.requireContext();
                AppDatabase db = AppDatabase.Companion.getInstance(context);
                // The repository is built from four DAOs of the same database instance, and the
                // factory receives only this repository.
                ChatRepository repository = ChatRepository.Companion.getInstance(
                        db.topicsDao(),
                        db.messageDao(),
                        db.personaDao(),
                        db.tagDao());
                return new PersonaViewModelFactory(repository);
            }

            public FactoryProducer() {
                super(0);
            }
        }
        FactoryProducer factoryProducer = new FactoryProducer();
        FragmentOwnerProvider ownerProvider = new FragmentOwnerProvider(this);
        // The owner returned here is passed to both providers below, so the store and the creation
        // extras come from one owner object.
        ee.d_2 owner = k1.c_2.v(new ViewModelOwnerProvider(ownerProvider));
        viewModel = androidx.activity.s_2.L(this, re.y_2.a(PersonaViewModel.class),
                new ViewModelStoreProvider(owner),
                new CreationExtrasProvider(owner),
                factoryProducer);
    }

    /**
     * Emits the whole screen through the given composer. It reads personas, selectedPersona,
     * sessionCount and messageCount from the fragment's view model, then nests a row that holds
     * the sidebar and the details column. Each conditional block reads getSelectedPersona again,
     * so a null selection hides the action icon, the description and the delete button, and
     * switches the title and the view-sessions text to their "all" strings. At the end, when
     * composer.Z() returns a non-null scope, a PersonaManagerContentRestart holding the same
     * fragment, onNavigate and changed is stored on it.
     */
    public static final void PersonaManagerContent(PersonaManagerFragment fragment, qe.l_2 onNavigate,
            l0.i_2 parentComposer, int changed) {
        l0.j_2 composer = parentComposer.p(-1224063797);
        PersonaViewModel viewModel = fragment.getViewModel();
        s_2 emptyList = s_2.y;
        // personas is read with emptyList as its starting value while selectedPersona gets none,
        // so getSelectedPersona can yield null and every use below checks for it.
        n1_2 personas = z_2.L(viewModel.personas, emptyList, composer);
        n1_2 selectedPersona = z_2.M(fragment.getViewModel().selectedPersona, composer);
        x0.f_2.a_2 companion = x0.f_2.a_2.y;
        x0.f_2 rowModifier = z_2.o(androidx.compose.foundation.layout.c_2.c(androidx.compose.foundation.layout.c_2.e(companion)),
                androidx.activity.s_2.Y(composer).u());

        // Outer row: persona sidebar on the left, details on the right
        composer.e(693286680);
        e$h rowArrangement = x.e.a;
        x0.b_2.b_3 alignTop = x0.a_2.a_3.g;
        p1.a0_2 rowPolicy = k1_2.a(rowArrangement, alignTop, composer);
        composer.e(-1323940314);
        v1_2 rowLocals = composer.R();
        a0_2$a nodeConstructor = r1.g_2.a_2.b_4;
        s0.a_2 rowContent = r_2.a(rowModifier);
        l0.d_2 applier = composer.a_5;
        // applier is declared as l0.d_2, so this instanceof test fails only when applier is null.
        // In that case p8.a_2.M() runs and, if it returns, throw null raises a
        // NullPointerException. The same test and the following composer.L branch repeat for each
        // nested layout below.
        boolean hasApplier = applier instanceof l0.d_2;
        // Starts as null and is set only when a persona is selected; the null case later picks the
        // view_all_persona_sessions string.
        String viewSessionsLabel = null;
        if (!hasApplier) {
            p8.a_2.M();
            throw null;
        }
        composer.r();
        if (composer.L) {
            composer.w(nodeConstructor);
        } else {
            composer.B();
        }
        g_2$a_2$c setMeasurePolicy = r1.g_2.a_2.f_4;
        z_2.O(composer, rowPolicy, setMeasurePolicy);
        g_2$a_2$e setLocals = r1.g_2.a_2.e_3;
        p0_2.g(0, rowContent, androidx.appcompat.widget.d_2.l(composer, rowLocals, setLocals, composer), composer, 2058660585);

        // Sidebar column
        x.n1_2 rowScope = x.n1_2.a;
        x0.f_2 sidebarModifier = androidx.compose.foundation.layout.c_2.c(rowScope.a(companion, 1.0F, true));
        x0.b_2.a_2 alignStart = x0.a_2.a_3.k;
        composer.e(-483455358);
        p1.a0_2 sidebarPolicy = x.o_2.a(alignStart, composer);
        composer.e(-1323940314);
        v1_2 sidebarLocals = composer.R();
        s0.a_2 sidebarContent = r_2.a(sidebarModifier);
        if (!(applier instanceof l0.d_2)) {
            p8.a_2.M();
            throw null;
        }
        composer.r();
        if (composer.L) {
            composer.w(nodeConstructor);
        } else {
            composer.B();
        }
        p0_2.g(0, sidebarContent, s1_2.c(composer, sidebarPolicy, setMeasurePolicy, composer, sidebarLocals, setLocals, composer),
                composer, 2058660585);
        // The spacing floats 8, 12, 16, 24 and 32 declared in this method are each passed to
        // several calls below, so changing one value changes every place that uses it.
        float space16 = 16;
        z_2.h(androidx.compose.foundation.layout.c_2.f(companion, space16), composer, 6);
        x0.f_2 headerBase = androidx.compose.foundation.layout.c_2.e(companion);
        composer.e(1360514585);
        // The header is highlighted while no persona is selected
        x0.f_2 headerBackground = getSelectedPersona(selectedPersona) == null
                ? z_2.n(companion, androidx.activity.s_2.Y(composer).w(), f0_2.a) : companion;
        composer.W(false);
        x0.f_2 headerModifier = androidx.compose.foundation.layout.b_2.g(androidx.compose.foundation.a_2.d(headerBase.f0(headerBackground),
                new AllPersonasClick(fragment)), 0.0F, space16, 1);
        composer.e(733328855);
        x0.b_2 alignTopStart = x0.a_2.a_3.a;
        p1.a0_2 headerPolicy = x.g_2.c(alignTopStart, false, composer);
        composer.e(-1323940314);
        v1_2 headerLocals = composer.R();
        s0.a_2 headerContent = r_2.a(headerModifier);
        if (!(applier instanceof l0.d_2)) {
            p8.a_2.M();
            throw null;
        }
        composer.r();
        if (composer.L) {
            composer.w(nodeConstructor);
        } else {
            composer.B();
        }
        p0_2.g(0, headerContent, s1_2.c(composer, headerPolicy, setMeasurePolicy, composer, headerLocals, setLocals, composer),
                composer, 2058660585);
        f1.b_2 logo = u1.d_2.a(com.lorretra.antar.R.drawable.ic_logo_border, composer);
        long logoTint = androidx.activity.s_2.Y(composer).f();
        float logoSize = 45;
        x0.f_2 logoModifier = androidx.compose.foundation.layout.c_2.f(androidx.compose.foundation.layout.c_2.o(companion, logoSize), logoSize);
        x0.b_2 alignCenter = x0.a_2.a_3.c;
        q0_2.a(logo, "app icon", logoModifier.f0(new x.f_2(alignCenter)), logoTint, composer, 56, 0);
        e1_2.g(composer, false, true, false, false);
        float space8 = 8;
        z_2.h(androidx.compose.foundation.layout.c_2.f(companion, space8), composer, 6);
        x0.f_2 dividerModifier = androidx.compose.foundation.layout.c_2.f(z_2.n(androidx.compose.foundation.layout.b_2.g(androidx.compose.foundation.layout.c_2.e(companion),
                space16, 0.0F, 2), u_2.b(u_2.d, 0.5F), c0.g_2.a(space16)), 4);
        p1.a0_2 dividerPolicy = androidx.activity.f_2.g(composer, 733328855, alignTopStart, false, composer, -1323940314);
        v1_2 dividerLocals = composer.R();
        s0.a_2 dividerContent = r_2.a(dividerModifier);
        if (!(applier instanceof l0.d_2)) {
            p8.a_2.M();
            throw null;
        }
        composer.r();
        if (composer.L) {
            composer.w(nodeConstructor);
        } else {
            composer.B();
        }
        dividerContent.K(s1_2.c(composer, dividerPolicy, setMeasurePolicy, composer, dividerLocals, setLocals, composer), composer, 0);
        composer.e(2058660585);
        composer.W(false);
        composer.W(true);
        composer.W(false);
        composer.W(false);
        float space24 = 24;
        z_2.h(androidx.compose.foundation.layout.c_2.f(companion, space24), composer, 6);
        // The list gets the same personas and selectedPersona state objects as the details pane,
        // plus the fragment, so the list and the details read one shared selection.
        y.e.a(null, null, null, false, null, null, null, false, new PersonaListContent(personas, selectedPersona, fragment), composer, 0, 255);
        e1_2.g(composer, false, true, false, false);

        // Details column
        x0.f_2 detailsModifier = androidx.compose.foundation.layout.b_2.e(androidx.compose.foundation.layout.c_2.e(androidx.compose.foundation.layout.c_2.c(rowScope.a(companion,
                3.0F, true))), space16);
        composer.e(-483455358);
        x0.b_2.a_2 alignCenterHorizontally = x0.a_2.a_3.j;
        p1.a0_2 detailsPolicy = x.o_2.a(alignCenterHorizontally, composer);
        composer.e(-1323940314);
        v1_2 detailsLocals = composer.R();
        s0.a_2 detailsContent = r_2.a(detailsModifier);
        if (!(applier instanceof l0.d_2)) {
            p8.a_2.M();
            throw null;
        }
        composer.r();
        if (composer.L) {
            composer.w(nodeConstructor);
        } else {
            composer.B();
        }
        p0_2.g(0, detailsContent, s1_2.c(composer, detailsPolicy, setMeasurePolicy, composer, detailsLocals, setLocals, composer),
                composer, 2058660585);
        float space32 = 32;
        z_2.h(androidx.compose.foundation.layout.c_2.f(companion, space32), composer, 6);
        x0.f_2 titleRowModifier = androidx.compose.foundation.layout.b_2.h(androidx.compose.foundation.layout.c_2.e(companion), space24, 0.0F,
                space16, 0.0F, 10);
        e$h spaceBetween = x.e.f;
        x0.b_2.b_3 alignCenterVertically = x0.a_2.a_3.h;
        composer.e(693286680);
        p1.a0_2 titleRowPolicy = k1_2.a(spaceBetween, alignCenterVertically, composer);
        composer.e(-1323940314);
        v1_2 titleRowLocals = composer.R();
        s0.a_2 titleRowContent = r_2.a(titleRowModifier);
        if (!(applier instanceof l0.d_2)) {
            p8.a_2.M();
            throw null;
        }
        composer.r();
        if (composer.L) {
            composer.w(nodeConstructor);
        } else {
            composer.B();
        }
        titleRowContent.K(s1_2.c(composer, titleRowPolicy, setMeasurePolicy, composer, titleRowLocals, setLocals, composer), composer, 0);
        composer.e(2058660585);
        // Title example: a selected persona named "Coach" gives the title "Coach". With no
        // selection, or with a persona whose getName() returns null, the title falls back to
        // R.string.all_personas.
        Persona persona = getSelectedPersona(selectedPersona);
        String name;
        if (persona != null) {
            name = persona.getName();
        } else {
            name = null;
        }
        composer.e(-533170966);
        String title = name == null ? androidx.activity.s_2.X0(com.lorretra.antar.R.string.all_personas, composer) : name;
        composer.W(false);
        w2_2 typography = TypeKt.Typography;
        b0_2 titleStyle = typography.f;
        u2_2.b(title, null, androidx.activity.s_2.Y(composer).m(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                null, titleStyle, composer, 0, 0, 65530);
        Persona actionPersona = getSelectedPersona(selectedPersona);
        composer.e(1360517704);
        // The action icon appears only for a selected persona, and PersonaActionClick captures
        // that Persona value, not the state object.
        if (actionPersona != null) {
            j0.p0_2.a(new PersonaActionClick(actionPersona, fragment), null, false, null, null, PersonaComposables.actionIcon, composer, 196608, 30);
        }
        e1_2.g(composer, false, false, true, false);
        composer.W(false);
        Persona describedPersona = getSelectedPersona(selectedPersona);
        // composer.e here and its composer.W(false) after the if both sit outside the condition,
        // so they run whether or not a persona is selected; the action icon and delete blocks
        // follow the same layout.
        composer.e(1360518516);
        if (describedPersona != null) {
            z_2.h(androidx.compose.foundation.layout.c_2.f(companion, space8), composer, 6);
            String trimmed = ze.l_2.t1(describedPersona.getDescription()).toString();
            String description = trimmed == null ? "" : trimmed;
            b0_2 bodyStyle = typography.l;
            long descriptionColor = androidx.activity.s_2.Y(composer).m();
            u2_2.b(description, androidx.compose.foundation.layout.b_2.g(x0_2.v(companion, 0.75F), space24, 0.0F, 2), descriptionColor, 0L, null, null,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyStyle, composer, 48, 0, 65528);
        }
        composer.W(false);
        z_2.h(androidx.compose.foundation.layout.c_2.f(companion, space32), composer, 6);

        // Session and message counters
        x0.f_2 statsRowModifier = androidx.compose.foundation.layout.b_2.g(androidx.compose.foundation.layout.c_2.e(companion), space24, 0.0F,
                2);
        composer.e(693286680);
        p1.a0_2 statsRowPolicy = k1_2.a(spaceBetween, alignTop, composer);
        composer.e(-1323940314);
        v1_2 statsRowLocals = composer.R();
        s0.a_2 statsRowContent = r_2.a(statsRowModifier);
        if (!(applier instanceof l0.d_2)) {
            p8.a_2.M();
            throw null;
        }
        composer.r();
        if (composer.L) {
            composer.w(nodeConstructor);
        } else {
            composer.B();
        }
        statsRowContent.K(s1_2.c(composer, statsRowPolicy, setMeasurePolicy, composer, statsRowLocals, setLocals, composer), composer, 0);
        composer.e(2058660585);
        // Both counters are read with 0 passed next to their view-model source. getSessionCount
        // and getMessageCount unbox the value through Number, so the source must deliver a
        // non-null number.
        n1_2 sessionCount = z_2.L(fragment.getViewModel().sessionCount, 0, composer);
        n1_2 messageCount = z_2.L(fragment.getViewModel().messageCount, 0, composer);
        composer.e(-483455358);
        p1.a0_2 sessionsPolicy = x.o_2.a(alignCenterHorizontally, composer);
        composer.e(-1323940314);
        v1_2 sessionsLocals = composer.R();
        s0.a_2 sessionsContent = r_2.a(companion);
        if (!(applier instanceof l0.d_2)) {
            p8.a_2.M();
            throw null;
        }
        composer.r();
        if (composer.L) {
            composer.w(nodeConstructor);
        } else {
            composer.B();
        }
        sessionsContent.K(s1_2.c(composer, sessionsPolicy, setMeasurePolicy, composer, sessionsLocals, setLocals, composer), composer, 0);
        composer.e(2058660585);
        // Each counter column stacks the number, drawn with typography.f, above its label string
        // drawn with typography.k.
        u2_2.b(String.valueOf(getSessionCount(sessionCount)), null, androidx.activity.s_2.Y(composer).m(), 0L, null, null, null, 0L, null, null,
                0L, 0, false, 0, 0, null, typography.f, composer, 0, 0, 65530);
        String sessionsLabel = androidx.activity.s_2.X0(com.lorretra.antar.R.string.sessions, composer);
        long sessionsLabelColor = androidx.activity.s_2.Y(composer).m();
        b0_2 sessionsLabelStyle = typography.k;
        u2_2.b(sessionsLabel, x0_2.v(companion, 0.5F), sessionsLabelColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                sessionsLabelStyle, composer, 48, 0, 65528);
        e1_2.g(composer, false, true, false, false);
        composer.e(-483455358);
        p1.a0_2 messagesPolicy = x.o_2.a(alignCenterHorizontally, composer);
        composer.e(-1323940314);
        v1_2 messagesLocals = composer.R();
        s0.a_2 messagesContent = r_2.a(companion);
        if (!(applier instanceof l0.d_2)) {
            p8.a_2.M();
            throw null;
        }
        composer.r();
        if (composer.L) {
            composer.w(nodeConstructor);
        } else {
            composer.B();
        }
        messagesContent.K(s1_2.c(composer, messagesPolicy, setMeasurePolicy, composer, messagesLocals, setLocals, composer), composer, 0);
        composer.e(2058660585);
        u2_2.b(String.valueOf(getMessageCount(messageCount)), null, androidx.activity.s_2.Y(composer).m(), 0L, null, null, null, 0L, null, null,
                0L, 0, false, 0, 0, null, typography.f, composer, 0, 0, 65530);
        String messagesLabel = androidx.activity.s_2.X0(com.lorretra.antar.R.string.messages, composer);
        long messagesLabelColor = androidx.activity.s_2.Y(composer).m();
        b0_2 messagesLabelStyle = typography.k;
        u2_2.b(messagesLabel, x0_2.v(companion, 0.5F), messagesLabelColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                messagesLabelStyle, composer, 48, 0, 65528);
        e1_2.g(composer, false, true, false, false);
        e1_2.g(composer, false, true, false, false);
        z_2.h(androidx.compose.foundation.layout.c_2.f(companion, space32), composer, 6);

        // Action buttons
        Persona labelPersona = getSelectedPersona(selectedPersona);
        composer.e(1360520849);
        if (labelPersona != null) {
            viewSessionsLabel = androidx.activity.s_2.X0(com.lorretra.antar.R.string.view_sessions, composer);
        }
        composer.W(false);
        composer.e(1360520832);
        String viewSessionsText = viewSessionsLabel == null
                ? androidx.activity.s_2.X0(com.lorretra.antar.R.string.view_all_persona_sessions, composer) : viewSessionsLabel;
        composer.W(false);
        long viewSessionsColor = androidx.activity.s_2.Y(composer).i();
        b0_2 viewSessionsStyle = typography.k;
        // ViewSessionsClick and StartSessionClick receive the selectedPersona state object
        // together with onNavigate and the fragment. PersonaActionClick and DeletePersonaClick
        // instead receive a Persona value read during this pass.
        x0.f_2 viewSessionsModifier = z_2.n(androidx.compose.foundation.a_2.d(androidx.compose.foundation.layout.c_2.e(companion),
                new ViewSessionsClick(onNavigate, selectedPersona, fragment)), androidx.activity.s_2.Y(composer).q(), c0.g_2.a(space24));
        x0.f_2 viewSessionsAligned = viewSessionsModifier.f0(new v_2(alignStart));
        float space12 = 12;
        u2_2.b(viewSessionsText, androidx.compose.foundation.layout.b_2.f(viewSessionsAligned, space16, space12), viewSessionsColor, 0L, null, null, null, 0L, null,
                new i2.h_2(3), 0L, 0, false, 0, 0, null, viewSessionsStyle, composer, 0, 0, 65016);
        z_2.h(androidx.compose.foundation.layout.c_2.f(companion, space16), composer, 6);
        String startSessionText = androidx.activity.s_2.X0(com.lorretra.antar.R.string.start_new_session, composer);
        long startSessionColor = androidx.activity.s_2.Y(composer).k();
        b0_2 startSessionStyle = typography.k;
        x0.f_2 startSessionModifier = z_2.n(androidx.compose.foundation.a_2.d(androidx.compose.foundation.layout.c_2.e(companion),
                new StartSessionClick(onNavigate, selectedPersona, fragment)), androidx.activity.s_2.Y(composer).s(), c0.g_2.a(space24));
        u2_2.b(startSessionText, androidx.compose.foundation.layout.b_2.f(startSessionModifier.f0(new v_2(alignStart)), space16, space12), startSessionColor, 0L, null, null,
                null, 0L, null, new i2.h_2(3), 0L, 0, false, 0, 0, null, startSessionStyle, composer, 0, 0, 65016);
        z_2.h(androidx.compose.foundation.layout.c_2.f(companion, space16), composer, 6);
        // The delete button is emitted only when a persona is selected; it passes space8 where the
        // other two buttons pass space16.
        Persona deletablePersona = getSelectedPersona(selectedPersona);
        composer.e(2006691335);
        if (deletablePersona != null) {
            String deleteText = androidx.activity.s_2.X0(com.lorretra.antar.R.string.delete_persona, composer);
            long deleteColor = androidx.activity.s_2.Y(composer).n();
            b0_2 deleteStyle = typography.k;
            x0.f_2 deleteModifier = z_2.n(androidx.compose.foundation.a_2.d(androidx.compose.foundation.layout.c_2.e(companion),
                    new DeletePersonaClick(deletablePersona, fragment)), androidx.activity.s_2.Y(composer).w(), c0.g_2.a(space24));
            u2_2.b(deleteText, androidx.compose.foundation.layout.b_2.f(deleteModifier.f0(new v_2(alignStart)), space8, space12), deleteColor, 0L, null, null,
                    null, 0L, null, new i2.h_2(3), 0L, 0, false, 0, 0, null, deleteStyle, composer, 0, 0, 65016);
        }
        e1_2.g(composer, false, false, true, false);
        e1_2.g(composer, false, false, true, false);
        composer.W(false);
        l0.x0_2.b(ee.m_2.a, new PersonaScreenEffect(fragment), composer);
        b2_2 scope = composer.Z();
        if (scope != null) {
            scope.d = new PersonaManagerContentRestart(fragment, onNavigate, changed);
        }
    }

    /**
     * Creates a new topic for the given persona and opens the chat screen on it, then records
     * whether this is the first session created, using the CREATE_SESSION preference flag.
     */
    public final void createSession(String personaId, String personaName) {
        // A random UUID string becomes the topic id; the same id goes to createTopic, to the
        // navigation bundle and to the onboarding event, which ties all three together.
        String topicId = UUID.randomUUID().toString();
        String title;
        // Both branches format today's date with the pattern "EEE, MMM d, yyyy" in the default
        // locale: short weekday, short month, unpadded day and four-digit year. The SDK check uses
        // LocalDate and DateTimeFormatter on API 26 and later, and SimpleDateFormat below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDate now = LocalDate.now();
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EEE, MMM d, yyyy");
            title = now.format(formatter);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.getDefault());
            title = sdf.format(new Date());
        }
        // The topic is created with personaId and personaName before navigation; of the values
        // here, only topicId and title travel in the bundle.
        getViewModel().createTopic(topicId, title, personaId, personaName);
        f4.l_2 navController = androidx.activity.s_2.T(this);
        // The bundle holds five keys. parentId, personaId and sessionType are put with null
        // values, so they are present but null for the destination.
        Bundle bundle = new Bundle();
        bundle.putString("topicId", topicId);
        bundle.putString("parentId", null);
        bundle.putString("title", title);
        bundle.putString("personaId", null);
        bundle.putString("sessionType", null);
        navController.j(com.lorretra.antar.R.id.action_persona_fragment_to_chat_fragment,
                bundle,
                null);

        SharedPreferences prefs = AppPrefs.prefs;
        // A null prefs counts as first time, and the write below is then skipped, so without
        // preferences every call is tracked as FIRST_SESSION_CREATED. Otherwise the first call
        // reads false, logs the first-session events and stores true, and later calls take the
        // else branch.
        boolean firstTime = prefs != null ? !prefs.getBoolean("CREATE_SESSION", false) : true;
        if (firstTime) {
            OnboardingTracker.track(OnboardingEventType.FIRST_SESSION_CREATED, topicId);
            SharedPreferences preferences = AppPrefs.prefs;
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so an immediate second call already reads true.
                    SharedPreferences.Editor updated = editor.putBoolean("CREATE_SESSION", true);
                    if (updated != null) {
                        updated.apply();
                    }
                }
            }
            // The event name goes to two sinks: firebaseAnalytics.a, only when the static instance
            // is set, and b6.a_2.a().f, which is called in every case.
            FirebaseAnalytics firebaseAnalytics = androidx.lifecycle.m_2.O;
            if (firebaseAnalytics != null) {
                firebaseAnalytics.a(null, "FIRST_SESSION_CREATED");
            }
            b6.a_2.a().f("FIRST_SESSION_CREATED", null);
        } else {
            // Repeat sessions log SESSION_CREATED to OnboardingTracker and NEW_SESSION_CREATED to
            // the same two sinks as the first-session branch.
            OnboardingTracker.track(OnboardingEventType.SESSION_CREATED, topicId);
            FirebaseAnalytics firebaseAnalytics = androidx.lifecycle.m_2.O;
            if (firebaseAnalytics != null) {
                firebaseAnalytics.a(null, "NEW_SESSION_CREATED");
            }
            b6.a_2.a().f("NEW_SESSION_CREATED", null);
        }
    }

    /**
     * The state's value is cast to Number and unboxed, so a null value throws NullPointerException
     * and a non-Number value throws ClassCastException.
     */
    public static final int getMessageCount(n1_2 state) {
        return ((Number) state.getValue()).intValue();
    }

    public static final int getSessionCount(n1_2 state) {
        return ((Number) state.getValue()).intValue();
    }

    /**
     * Returns null while nothing is selected; every caller in PersonaManagerContent branches on
     * that null.
     */
    public static final Persona getSelectedPersona(n1_2 state) {
        return (Persona) state.getValue();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        ConnectivityChecker tracker = new ConnectivityChecker(context);
        // Only two status codes are mapped: 2 sets offline and -1 sets noInternet, and any other
        // value, for example 1, leaves both false. The status is read once here and reaches the
        // content as plain booleans, so it does not change until the view is created again.
        int connectionState = tracker.getStatus();
        boolean offline = connectionState == 2;
        boolean noInternet = connectionState == -1;
        ComposeView composeView = new ComposeView(requireContext(), null, 6);
        // offline is passed as the lambda's first argument and stored in its $isConnected field.
        PersonaManagerContentLambda personaManagerContent = new PersonaManagerContentLambda(offline, noInternet, this);
        composeView.setContent(s0.b_2.c(1018810524, personaManagerContent, true));
        return composeView;
    }

    @Override
    public final void onPersonaClick(Persona persona) {}

    @Override
    public final void onPersonaLongClick(Persona persona) {
        // A long click and a persona change both go to the view model's selectPersona; a plain
        // click through onPersonaClick does nothing in this fragment.
        getViewModel().selectPersona(persona);
    }

    @Override
    public final void onPersonaChanged(Persona persona) {
        getViewModel().selectPersona(persona);
    }

    @Override
    public final void onSearchQueryChanged(String query) {}

    public final PersonaViewModel getViewModel() {
        return (PersonaViewModel) viewModel.getValue();
    }
}
