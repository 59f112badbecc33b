/*
 * Shows the splash layout and, on the first onStart since the last onStop, gives the window the
 * splash background and schedules presenter.setup to run two seconds later. onStop sets a white
 * window background, removes every pending callback and message from handler, and clears started.
 * Leaving the screen before the delay ends therefore cancels setup, and returning schedules it
 * again.
 */
package com.aldenix.core.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldenix.core.R;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.mvp.presenter.StartupPresenter;
import com.aldenix.core.mvp.view.contract.StartupView;

public class StartupFragment extends BaseFragment implements StartupView {

    private StartupPresenter presenter;
    /**
     * Set in onStart and cleared in onStop, so a repeated onStart without an intervening onStop
     * does not post setup twice.
     */
    private boolean started = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.startup_fragment, container, false);
        setPresenterBase(new StartupPresenter(this));
        presenter = (StartupPresenter) getPresenterBase();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull @org.jetbrains.annotations.NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected boolean handlesTopPaddingItself() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (started)
            return;
        started = true;
        // The delay is in milliseconds.
        handler.postDelayed(() -> presenter.setup(), 2000);


        try {
            // Window changes are wrapped so that a failure, such as requireActivity throwing when
            // detached, is only logged.
            requireActivity().getWindow().setBackgroundDrawableResource(R.drawable.background_splash);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            requireActivity().getWindow().setBackgroundDrawableResource(R.color.white);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        handler.removeCallbacksAndMessages(null);
        started = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
