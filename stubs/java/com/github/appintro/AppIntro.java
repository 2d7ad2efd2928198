// Stand-in for the AppIntro library's activity: shows the added slides one at a time with Skip, Next and Done buttons.
package com.github.appintro;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private int current = -1;
    private int containerId;
    public Button skipButton;
    public Button nextButton;
    public Button doneButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        skipButton = addButton(buttons, "Skip");
        nextButton = addButton(buttons, "Next");
        doneButton = addButton(buttons, "Done");
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        skipButton.setOnClickListener(v -> onSkipPressed(currentSlide()));
        // Slides change only through Next here, one step forward at a time, while the AppIntro
        // library's activity also lets the user swipe back and forth between slides.
        nextButton.setOnClickListener(v -> showSlide(current + 1));
        doneButton.setOnClickListener(v -> onDonePressed(currentSlide()));
        updateButtons();
    }

    private Button addButton(LinearLayout row, String text) {
        Button button = new Button(this);
        button.setText(text);
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        if (current < 0) showSlide(0);
        else updateButtons();
    }

    private void showSlide(int index) {
        if (index < 0 || index >= slides.size()) return;
        current = index;
        getSupportFragmentManager().beginTransaction().replace(containerId, slides.get(index)).commitNow();
        updateButtons();
    }

    private void updateButtons() {
        boolean last = current >= 0 && current == slides.size() - 1;
        nextButton.setVisibility(current >= 0 && !last ? View.VISIBLE : View.GONE);
        doneButton.setVisibility(last ? View.VISIBLE : View.GONE);
    }

    private Fragment currentSlide() {
        return current < 0 ? null : slides.get(current);
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }
}
