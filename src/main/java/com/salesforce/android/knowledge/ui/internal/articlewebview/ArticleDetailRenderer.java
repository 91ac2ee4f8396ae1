/*
 * Builds one self-contained HTML string for an article's web view. create asks the CSS and JS
 * providers once for the given details and keeps their answers. render then wraps whatever details
 * it gets in a fixed head, that CSS, the escaped title and byline, the body markup and that
 * script.
 */
package com.salesforce.android.knowledge.ui.internal.articlewebview;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.annotation.Nullable;

import com.salesforce.android.knowledge.core.model.ArticleDetails;
import com.salesforce.android.knowledge.ui.KnowledgeCssProvider;
import com.salesforce.android.knowledge.ui.KnowledgeJsProvider;

/**
 * Writes the HTML page of an article: its title, author and date, its body, and the CSS and JS
 * that the providers give for it.
 */
public class ArticleDetailRenderer {
    /**
     * Used only to format the last-modified date in the user's locale date format.
     */
    private final Context context;
    @Nullable
    private final String css;
    @Nullable
    private final String js;

    private ArticleDetailRenderer(Context context, @Nullable String css, @Nullable String js) {
        this.context = context;
        this.css = css;
        this.js = js;
    }

    public static ArticleDetailRenderer create(Context context, ArticleDetails details,
                                               KnowledgeCssProvider cssProvider, KnowledgeJsProvider jsProvider) {
        return new ArticleDetailRenderer(context, cssProvider.getCssForArticle(details), jsProvider.getJsForArticle(details));
    }

    public String render(ArticleDetails details) {
        // Default styles come first, so a provider's style block appended after them wins for
        // rules of equal specificity.
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<style>body{font-family:sans-serif;margin:16px}img{max-width:100%}</style>");
        if (css != null) {
            html.append("<style>").append(css).append("</style>");
        }
        html.append("</head><body><h1>").append(TextUtils.htmlEncode(details.getTitle())).append("</h1>");
        // The byline paragraph is left out when there is neither an author nor a date. With both
        // it reads name, space, date; with only a date there is no leading space.
        if (details.getAuthor() != null || details.getLastModified() != null) {
            html.append("<p class=\"byline\">");
            if (details.getAuthor() != null) {
                html.append(TextUtils.htmlEncode(details.getAuthor().getFullName())).append(' ');
            }
            if (details.getLastModified() != null) {
                html.append(DateFormat.getDateFormat(context).format(details.getLastModified()));
            }
            html.append("</p>");
        }
        // The body is taken as markup and goes in unescaped, unlike the title and author; a null
        // body gives an empty section.
        html.append(details.getBody() == null ? "" : details.getBody());
        // The script is the last element of the body, so it runs after the article's elements have
        // been parsed.
        if (js != null) {
            html.append("<script>").append(js).append("</script>");
        }
        return html.append("</body></html>").toString();
    }
}
