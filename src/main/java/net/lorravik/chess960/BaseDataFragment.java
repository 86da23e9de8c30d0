/*
 * Loads the page address a subclass supplies into a WebView held in a view binding, with the
 * progress bar shown from the start of loading until the page finishes. If the main page fails,
 * the WebView is swapped for an error text. The WebViewClient is attached in onViewCreated before
 * loadUrl so that both callbacks see this load. onDestroyView clears the binding, and each
 * callback checks it for null because loading can end after the view is gone.
 */
package net.lorravik.chess960;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.lorravik.chess960.databinding.FragmentDataBinding;

/**
 * Shows the page at getUrl() in a WebView, with the progress bar until it has loaded and an error
 * text in its place when it fails.
 */
public abstract class BaseDataFragment extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroyView; null means there is no view, so any
     * callback arriving later must check it first.
     */
    private FragmentDataBinding binding;

    /**
     * Read once in each onViewCreated, so every recreation of the view loads the page again.
     */
    protected abstract String getUrl();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentDataBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                if (binding != null) binding.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                // Errors of images or scripts inside the page leave the page shown.
                if (binding == null || !request.isForMainFrame()) return;
                binding.progressBar.setVisibility(View.GONE);
                binding.webView.setVisibility(View.GONE);
                binding.textViewError.setText("Could not load the page. Please check your connection and try again.");
                binding.textViewError.setVisibility(View.VISIBLE);
            }
        });
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.webView.loadUrl(getUrl());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the destroyed views; WebView callbacks that still arrive then find null and do
        // nothing.
        binding = null;
    }
}
