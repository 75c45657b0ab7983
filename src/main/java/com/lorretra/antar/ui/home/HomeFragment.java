/*
 * Hosts the home screen. The constructor wires a PersonaViewModel through owner, store and extras
 * helpers and a factory built on the app database, onCreateView builds a ComposeView whose content
 * is HomeContentLambda, and onViewCreated launches LoadPersonaAction and shows a persona intro
 * sheet once. ComposeContent lays out an illustration, a prompt, a persona picker card and two
 * tiles, and passes this fragment to every click callback. createSession makes a topic, opens the
 * chat screen and reports the first session differently from later ones, using a flag kept in
 * AppPreferences.prefs.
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

import androidx.activity.s_2;
import androidx.compose.ui.platform.ComposeView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.e1_2;
import androidx.lifecycle.ViewModelLazy;

import bf.j1_2;
import bf.k0_2;

import c1.u_2;

import callbacks.HomeComposeBlock;
import callbacks.PersonaSelectHandler;
import callbacks.ResumeClick;
import callbacks.SessionsClick;
import callbacks.StartSessionClick;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorretra.antar.R;
import com.lorretra.antar.data.AppDatabase;
import com.lorretra.antar.data.ChatRepository;
import com.lorretra.antar.data.OnboardingEventType;

import g0.c7_2;

import j$.time.LocalDate;
import j$.time.format.DateTimeFormatter;

import j0.w2_2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import l0.b2_2;
import l0.n1_2;
import l0.o2_2;
import l0.v1_2;

import listeners.PersonaDismissListener;

import ma.x0_2;

import p1.a0_2;
import p1.r_2;

import r1.a0_2$a;
import r1.g_2$a_2$c;
import r1.g_2$a_2$e;

import theme.TypeKt;

import u.b1_2;

import util.AppPreferences;
import util.InfoBottomSheetFragment;
import util.OnboardingTracker;
import util.ThemeModeChecker;

import viewmodel.LoadPersonaAction;
import viewmodel.PersonaViewModel;
import viewmodel.PersonaViewModelFactory;

import x.e$h;
import x.k1_2;

import x1.b0_2;

public final class HomeFragment extends Fragment {
    /**
     * ViewModelLazy builds the PersonaViewModel on the first getValue() and keeps it afterwards;
     * onViewCreated, createSession and ComposeContent all read it through getValue().
     */
    public final ViewModelLazy viewModel;

    public HomeFragment() {
        // Builds the view model factory on top of the app database
        final class ViewModelFactoryProvider extends Lambda implements Function0 {
            @Override
            public final Object invoke() {
                HomeFragment homeFragment = HomeFragment.this;
                Context context = homeFragment.d0();

                AppDatabase database = AppDatabase.Companion.getInstance(context);

                // The topics, messages, personas and tags DAOs all come from one AppDatabase
                // instance, so the repository works against a single database.
                ChatRepository repository = ChatRepository.Companion.getInstance(
                        database.topicsDao(),
                        database.messageDao(),
                        database.personaDao(),
                        database.tagDao()

                );

                return new PersonaViewModelFactory(repository);
            }

            public ViewModelFactoryProvider() {
                super(0);
            }
        }

        // Owner chain: FragmentOwnerProvider returns this fragment, ViewModelOwnerProvider casts
        // it to ViewModelStoreOwner, and k1.c_2.v turns that into the Lazy shared by the store and
        // extras providers.
        ViewModelFactoryProvider viewModelFactoryProvider = new ViewModelFactoryProvider();
        FragmentOwnerProvider fragmentOwnerProvider = new FragmentOwnerProvider(this);
        Lazy owner = k1.c_2.v(new ViewModelOwnerProvider(fragmentOwnerProvider));

        // The same owner Lazy feeds both ViewModelStoreProvider and CreationExtrasProvider, so the
        // store and the extras come from the same owner; the database-backed factory provider goes
        // in last.
        viewModel = s_2.L(
                this,
                Reflection.getOrCreateKotlinClass(PersonaViewModel.class),
                new ViewModelStoreProvider(owner),
                new CreationExtrasProvider(owner),
                viewModelFactoryProvider
        );

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // If nothing has read the view model yet, this getValue() creates it, which runs the
        // factory provider at this point.
        PersonaViewModel vm = (PersonaViewModel) viewModel.getValue();

        // LoadPersonaAction is launched on every view creation, before the intro sheet check, and
        // is given null as its second argument.
        j1_2.Z(
                s_2.i0(vm),
                k0_2.b,
                0,
                new LoadPersonaAction(vm, null),
                2
        );

        // If AppPreferences.prefs is null, shown stays false, so the sheet is shown while the
        // write below is skipped; the sheet then appears again on every view creation.
        SharedPreferences prefs = AppPreferences.prefs;
        boolean shown = false;

        if (prefs != null) {
            shown = prefs.getBoolean("persona_info_shown", false);
        }

        if (!shown) {
            Bundle args = new Bundle();
            args.putInt("primaryText", R.string.persona_intro_title);
            args.putInt("secondaryText", R.string.persona_intro_description);
            args.putInt("actionText", R.string.persona_intro_action);

            InfoBottomSheetFragment bottomSheet = new InfoBottomSheetFragment();
            // The argument bundle is attached through g0 before the sheet is passed to r0 below.
            bottomSheet.g0(args);

            // The flag is written before the sheet is shown, so it counts as shown even if the
            // user dismisses it at once; apply() updates the in-memory value right away and writes
            // to disk in the background.
            SharedPreferences preferences = AppPreferences.prefs;
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    SharedPreferences.Editor updated = editor.putBoolean("persona_info_shown", true);
                    if (updated != null) {
                        updated.apply();
                    }
                }
            }

            bottomSheet.r0(b0().A(), "persona_info_bottom_sheet");
            // The listener is assigned after r0, on the same instance that received the arguments;
            // PersonaDismissListener receives the int 1 and this fragment.
            bottomSheet.onDismissListener = new PersonaDismissListener(1, this);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ThemeModeChecker themeHelper = new ThemeModeChecker(this.d0());

        int mode = themeHelper.getMode();

        // getMode() maps to two flags: 2 sets isPersonaMode and -1 sets isUnset, while any other
        // value leaves both false, so a mode of 1 gives false and false.
        boolean isPersonaMode = mode == 2;
        boolean isUnset = mode == -1;

        ComposeView composeView = new ComposeView(d0(), null, 6);

        // The content lambda captures the flags computed above; they stay fixed for this view and
        // are only recomputed when onCreateView runs again.
        composeView.setContent(s0.b_2.c(
                -2070160160,
                new HomeContentLambda(isPersonaMode, isUnset, this),
                true
        ));

        return composeView;
    }

    /**
     * Creates a topic with a random UUID as its id and today's date as its title. The label
     * follows the pattern EEE, MMM d, yyyy: short weekday name, short month name, day of the month
     * and four-digit year.
     */
    public final void createSession(String personaId, String promptText) {
        String sessionId = UUID.randomUUID().toString();

        String label;

        // Both branches use the same pattern and the default locale, so the label reads the same
        // whether the java.time formatter (API 26 and above) or SimpleDateFormat is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EEE, MMM d, yyyy");
            label = LocalDate.now().format(formatter);
        } else {
            label = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.getDefault()).format(new Date());
        }

        ((PersonaViewModel) viewModel.getValue()).createTopic(sessionId, label, personaId, promptText);

        // createTopic is called before navigation, and the same sessionId is passed as topicId, so
        // the chat screen is pointed at the topic just requested.
        f4.l_2 navController = s_2.T(this);

        // parentId, personaId and sessionType are sent as null, so the chat destination only gets
        // topicId and title; the personaId given to this method reaches only createTopic.
        Bundle navArgs = new Bundle();
        navArgs.putString("topicId", sessionId);
        navArgs.putString("parentId", null);
        navArgs.putString("title", label);
        navArgs.putString("personaId", null);
        navArgs.putString("sessionType", null);

        navController.j(R.id.action_home_fragment_to_chat_fragment, navArgs, null);

        // An absent CREATE_SESSION key counts as the first session, and so does a null prefs;
        // while prefs stays null the flag is never saved, so every call takes the first-session
        // branch.
        SharedPreferences prefs = AppPreferences.prefs;
        boolean isCreateSession = false;

        if (prefs != null) {
            isCreateSession = prefs.getBoolean("CREATE_SESSION", false);
        }

        if (!isCreateSession) {
            // The flag is set right after this tracking call, and apply() updates memory at once,
            // so a second call, however soon, takes the else branch and reports SESSION_CREATED
            // and NEW_SESSION_CREATED instead.
            OnboardingTracker.track(OnboardingEventType.FIRST_SESSION_CREATED, sessionId);

            SharedPreferences preferences = AppPreferences.prefs;

            if (preferences != null) {

                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    SharedPreferences.Editor updated = editor.putBoolean("CREATE_SESSION", true);
                    if (updated != null) {
                        updated.apply();
                    }
                }
            }

            // The FirebaseAnalytics instance comes from a static field that can be null; the event
            // is then skipped, but the b6.a_2.a().f report below still runs.
            FirebaseAnalytics firebaseAnalytics = androidx.lifecycle.m_2.O;

            if (firebaseAnalytics != null) {
                firebaseAnalytics.a(null, "FIRST_SESSION_CREATED");
            }

            b6.a_2.a().f("FIRST_SESSION_CREATED", null);

        } else {
            OnboardingTracker.track(OnboardingEventType.SESSION_CREATED, sessionId);

            // As in the first-session branch, a null analytics instance skips only this event and
            // not the b6 report.
            FirebaseAnalytics firebaseAnalytics = androidx.lifecycle.m_2.O;

            if (firebaseAnalytics != null) {
                firebaseAnalytics.a(null, "NEW_SESSION_CREATED");
            }

            b6.a_2.a().f("NEW_SESSION_CREATED", null);
        }
    }

    public static final int ZERO_INT = 0;

    /**
     * Emits the home body as nested layouts: an outer box holding the illustration and a column,
     * and inside that column the prompt texts, then an end-aligned column with the persona card
     * and a row of two tiles. Each layout repeats one call sequence: e with a key, a measure
     * policy, R(), r(), then w(nodeConstructor) or B(), two z_2.O calls, content K and
     * e(2058660585). The six inner layouts each end with one e1_2.g call, and the outer box ends
     * with the four W calls before Z().
     */
    public static final void ComposeContent(HomeFragment fragment, l0.i_2 parentComposer, int changed) {
        l0.j_2 composer = parentComposer.p(2070840606);
        x0.f_2.a_2 companion = x0.f_2.a_2.y;

        x0.f_2 fullSizeModifier = z_2.o(
                androidx.compose.foundation.layout.c_2.c(androidx.compose.foundation.layout.c_2.e(companion)),
                s_2.Y(composer).r());

        composer.e(733328855);

        x0.b_2 alignment = x0.a_2.a_3.a;
        Integer zero = 0;
        a0_2 boxMeasurePolicy = x.g_2.c(alignment, false, composer);
        composer.e(-1323940314);
        v1_2 boxLocalMap = composer.R();
        a0_2$a nodeConstructor = r1.g_2.a_2.b_4;
        s0.a_2 boxContent = r_2.a(fullSizeModifier);

        l0.d_2 applier = composer.a_5;

        // Outer box holding the illustration and the content column
        if (!(applier instanceof l0.d_2)) {
            p8.a_2.M();
            throw null;
        }

        composer.r();

        // composer.L chooses between w(nodeConstructor) and B(); the same branch is repeated for
        // all seven layouts in this method, each with the shared nodeConstructor.
        if (composer.L) {
            composer.w(nodeConstructor);
        } else {
            composer.B();
        }

        g_2$a_2$c setMeasurePolicy = r1.g_2.a_2.f_4;
        // setMeasurePolicy and setLocalMap are fetched once here and reused by every later layout,
        // each time paired with that layout's own policy and its own R() result.
        z_2.O(composer, boxMeasurePolicy, setMeasurePolicy);
        g_2$a_2$e setLocalMap = r1.g_2.a_2.e_3;
        z_2.O(composer, boxLocalMap, setLocalMap);
        boxContent.K(new o2_2<>(composer), composer, zero);

        composer.e(2058660585);

        f1.b_2 illustrationPainter = u1.d_2.a(R.drawable.ic_illustration, composer);
        p1.f_2 contentScale = p1.f_2.a_2.c;

        b1_2.a(illustrationPainter, "illustration",
                x0_2.v(androidx.compose.foundation.layout.c_2.c(androidx.compose.foundation.layout.c_2.e(companion)), 0.9F),
                null, contentScale, 0.0F, null, composer, 25016, 104);

        x0.f_2 columnModifier = androidx.compose.foundation.layout.c_2.b(androidx.compose.foundation.layout.c_2.e(companion), 0.4F);
        x0.b_2 centerStart = x0.a_2.a_3.c;

        x0.f_2 alignedModifier = columnModifier.f0(new x.f_2(centerStart));

        // cardPadding (24) serves as the column's start padding, the card's horizontal and inner
        // padding, the row's first padding value and the tiles' inner padding, so changing it
        // moves all of them.
        float cardPadding = 24;

        x0.f_2 paddedModifier = androidx.compose.foundation.layout.b_2.h(alignedModifier, cardPadding, 0.0F, 0.0F, 0.0F, 14);

        composer.e(-483455358);

        e$h topArrangement = x.e.a;
        x0.b_2.a_2 startAlignment = x0.a_2.a_3.j;
        a0_2 columnMeasurePolicy = x.o_2.a(startAlignment, composer);
        composer.e(-1323940314);
        v1_2 columnLocalMap = composer.R();
        s0.a_2 columnContent = r_2.a(paddedModifier);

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
        z_2.O(composer, columnMeasurePolicy, setMeasurePolicy);
        z_2.O(composer, columnLocalMap, setLocalMap);
        columnContent.K(new o2_2<>(composer), composer, zero);
        composer.e(2058660585);

        String questionText = s_2.X0(R.string.what_s_on_your_mind, composer);

        w2_2 typography = TypeKt.typography;
        b0_2 textStyle = typography.k;
        long questionColor = s_2.Y(composer).m();

        c7_2.b(questionText, x0_2.v(companion, 0.5F), questionColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, textStyle, composer, 48, 0, 65528);

        String newSessionText = s_2.X0(R.string.start_new_session, composer);
        b0_2 labelStyle = typography.d;
        long newSessionColor = s_2.Y(composer).m();

        // Tapping the new-session text runs StartSessionClick with this fragment; the question
        // text above has no click handler.
        c7_2.b(newSessionText, androidx.compose.foundation.a_2.d(companion, new StartSessionClick(fragment)), newSessionColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, labelStyle, composer, 0, 0, 65528);

        // Ends the content column, so the end-aligned column that follows is its sibling inside
        // the outer box.
        e1_2.g(composer, false, true, false, false);

        x0.b_2 centerEnd = x0.a_2.a_3.e;
        x.f_2 endAlignModifier = new x.f_2(centerEnd);

        composer.e(-483455358);

        // The end column reuses startAlignment for its own children; only the x.f_2 modifier with
        // centerEnd places the column itself.
        a0_2 endColumnMeasurePolicy = x.o_2.a(startAlignment, composer);
        composer.e(-1323940314);
        v1_2 endColumnLocalMap = composer.R();
        s0.a_2 alignedContent = r_2.a(endAlignModifier);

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
        z_2.O(composer, endColumnMeasurePolicy, setMeasurePolicy);
        z_2.O(composer, endColumnLocalMap, setLocalMap);
        alignedContent.K(new o2_2<>(composer), composer, zero);
        composer.e(2058660585);

        x0.f_2 widthModifier = androidx.compose.foundation.layout.b_2.g(androidx.compose.foundation.layout.c_2.e(companion), cardPadding, 0.0F, 2);

        // The card and both tiles share one background: the color from s_2.Y(composer).w() with
        // 0.25 passed to u_2.b. Changing one of the three calls without the others makes them
        // differ.
        long cardBackground = u_2.b(s_2.Y(composer).w(), 0.25F);

        // cardMargin (16) goes to c0.g_2.a for the card and tile shapes, to each z_2.h call and as
        // the row's second padding value.
        float cardMargin = 16;

        x0.f_2 paddedCardModifier = androidx.compose.foundation.layout.b_2.e(z_2.n(widthModifier, cardBackground, c0.g_2.a(cardMargin)), cardPadding);

        composer.e(-483455358);

        a0_2 cardLayoutPolicy = x.o_2.a(startAlignment, composer);
        composer.e(-1323940314);
        v1_2 cardLocalMap = composer.R();
        s0.a_2 cardContent = r_2.a(paddedCardModifier);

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
        z_2.O(composer, cardLayoutPolicy, setMeasurePolicy);
        z_2.O(composer, cardLocalMap, setLocalMap);
        cardContent.K(new o2_2<>(composer), composer, zero);
        composer.e(2058660585);

        String personaStartAText = s_2.X0(R.string.start_a, composer);

        b0_2 personaStartAStyle = typography.j;
        long textColor = s_2.Y(composer).n();
        c2.z_2 boldWeight = c2.z_2.G;

        c7_2.b(personaStartAText, x0_2.v(companion, 0.5F), textColor, 0L, null, boldWeight, null, 0L, null,
                null, 0L, 0, false, 0, 0, null, personaStartAStyle, composer, 196656, 0, 65496);

        String sessionWithText = s_2.X0(R.string.session_with, composer);
        b0_2 sessionWithStyle = typography.j;

        c7_2.b(sessionWithText, null, s_2.Y(composer).n(), 0L, null, boldWeight, null, 0L, null,
                null, 0L, 0, false, 0, 0, null, sessionWithStyle, composer, 196608, 0, 65498);

        z_2.h(androidx.compose.foundation.layout.c_2.f(companion, cardMargin), composer, 6);

        // personas is collected into a state object with fe.s_2.y as the second argument, and that
        // state object, not a snapshot of its value, is handed to PersonaSelectHandler together
        // with the fragment.
        n1_2 collectedState = z_2.L(((PersonaViewModel) fragment.viewModel.getValue()).personas, fe.s_2.y, composer);

        y.e.b(null, null, null, false, null,
                x0.a_2.a_3.i, null, false, new PersonaSelectHandler(collectedState, fragment), composer, 196608, 223);
        // Ends the card, so the spacer and the row below sit under it in the end-aligned column.
        e1_2.g(composer, false, true, false, false);

        z_2.h(androidx.compose.foundation.layout.c_2.f(companion, cardMargin), composer, 6);

        x0.f_2 resumeRowModifier = androidx.compose.foundation.layout.b_2.f(androidx.compose.foundation.layout.c_2.e(companion),
                cardPadding, cardMargin);

        composer.e(693286680);

        a0_2 resumeLayoutPolicy = k1_2.a(x.e.f, x0.a_2.a_3.g, composer);
        composer.e(-1323940314);
        v1_2 rowLocalMap = composer.R();
        s0.a_2 resumeContent = r_2.a(resumeRowModifier);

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
        z_2.O(composer, resumeLayoutPolicy, setMeasurePolicy);
        z_2.O(composer, rowLocalMap, setLocalMap);
        resumeContent.K(new o2_2<>(composer), composer, zero);
        composer.e(2058660585);

        x.n1_2 rowScope = x.n1_2.a;

        // Both tiles pass the same 1.0F and true to rowScope.a, then the click handler, shared
        // background, shape and padding; the only difference is ResumeClick here versus
        // SessionsClick in the second tile.
        x0.f_2 paddedResumeModifier = androidx.compose.foundation.layout.b_2.e(z_2.n(androidx.compose.foundation.a_2.d(rowScope.a(companion, 1.0F,
                true), new ResumeClick(fragment)), u_2.b(s_2.Y(composer).w(), 0.25F), c0.g_2.a(cardMargin)), cardPadding);

        composer.e(-483455358);

        a0_2 resumeBoxPolicy = x.o_2.a(startAlignment, composer);
        composer.e(-1323940314);
        v1_2 resumeLocalMap = composer.R();
        s0.a_2 resumeBoxContent = r_2.a(paddedResumeModifier);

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
        z_2.O(composer, resumeBoxPolicy, setMeasurePolicy);
        z_2.O(composer, resumeLocalMap, setLocalMap);
        resumeBoxContent.K(new o2_2<>(composer), composer, zero);
        composer.e(2058660585);

        String resumeText = s_2.X0(R.string.resume, composer);
        b0_2 resumeTextStyle = typography.j;
        long resumeTextColor = s_2.Y(composer).n();

        c7_2.b(resumeText, x0_2.v(companion, 0.5F), resumeTextColor, 0L, null, boldWeight,
                null, 0L, null, null, 0L, 0, false, 0, 0, null, resumeTextStyle, composer, 196656, 0,
                65496);

        String previousText = s_2.X0(R.string.previous, composer);
        b0_2 previousTextStyle = typography.j;
        c7_2.b(previousText, null, s_2.Y(composer).n(), 0L, null, boldWeight, null, 0L, null, null,
                0L, 0, false, 0, 0, null, previousTextStyle, composer, 196608, 0, 65498);

        String sessionsText = s_2.X0(R.string.sessions, composer);
        b0_2 sessionsTextStyle = typography.j;
        c7_2.b(sessionsText, null, s_2.Y(composer).n(), 0L, null, boldWeight, null, 0L, null, null,
                0L, 0, false, 0, 0, null, sessionsTextStyle, composer, 196608, 0, 65498);

        e1_2.g(composer, false, true, false, false);

        // This z_2.h call, given c_2.o with cardMargin, goes between the two tiles inside the row.
        z_2.h(androidx.compose.foundation.layout.c_2.o(companion, cardMargin), composer, 6);

        x0.f_2 paddedSessionsModifier = androidx.compose.foundation.layout.b_2.e(z_2.n(androidx.compose.foundation.a_2.d(rowScope.a(companion, 1.0F,
                true), new SessionsClick(fragment)), u_2.b(s_2.Y(composer).w(), 0.25F), c0.g_2.a(cardMargin)), cardPadding);

        composer.e(-483455358);

        a0_2 sessionsBoxPolicy = x.o_2.a(startAlignment, composer);
        composer.e(-1323940314);
        v1_2 sessionsLocalMap = composer.R();
        s0.a_2 sessionsBoxContent = r_2.a(paddedSessionsModifier);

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
        z_2.O(composer, sessionsBoxPolicy, setMeasurePolicy);
        z_2.O(composer, sessionsLocalMap, setLocalMap);
        sessionsBoxContent.K(new o2_2<>(composer), composer, zero);
        composer.e(2058660585);

        String startAText = s_2.X0(R.string.start_a, composer);
        b0_2 startATextStyle = typography.j;
        long startATextColor = s_2.Y(composer).n();

        c7_2.b(startAText, x0_2.v(companion, 0.5F), startATextColor, 0L, null,
                boldWeight, null, 0L, null, null, 0L, 0, false, 0, 0, null, startATextStyle,
                composer, 196656, 0, 65496);

        String letItGoText = s_2.X0(R.string.let_it_go, composer);
        b0_2 letItGoTextStyle = typography.j;
        c7_2.b(letItGoText, null, s_2.Y(composer).n(), 0L, null, boldWeight, null, 0L, null, null, 0L,
                0, false, 0, 0, null, letItGoTextStyle, composer, 196608, 0, 65498);

        String sessionText = s_2.X0(R.string.session, composer);
        b0_2 sessionTextStyle = typography.j;
        c7_2.b(sessionText, null, s_2.Y(composer).n(), 0L, null, boldWeight, null, 0L, null, null, 0L,
                0, false, 0, 0, null, sessionTextStyle, composer, 196608, 0, 65498);

        // These three calls end, in order, the sessions tile, the row and the end-aligned column;
        // the W calls after them end the outer box.
        e1_2.g(composer, false, true, false, false);
        e1_2.g(composer, false, true, false, false);
        e1_2.g(composer, false, true, false, false);
        composer.W(false);
        composer.W(true);
        composer.W(false);
        composer.W(false);
        // Z() returns the scope for this call, and when it is non-null HomeComposeBlock is stored
        // in it with the same fragment and changed value.
        b2_2 recomposeScope = composer.Z();

        if (recomposeScope != null) {
            recomposeScope.d = new HomeComposeBlock(fragment, changed);
        }
    }
}
