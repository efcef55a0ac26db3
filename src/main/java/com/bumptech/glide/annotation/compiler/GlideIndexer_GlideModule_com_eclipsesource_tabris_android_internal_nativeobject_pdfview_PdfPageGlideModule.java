package com.bumptech.glide.annotation.compiler;

/**
 * Empty marker class; its name records the Glide module class so the annotation processor can find
 * it, so renaming or moving that module breaks the match.
 */
public class GlideIndexer_GlideModule_com_eclipsesource_tabris_android_internal_nativeobject_pdfview_PdfPageGlideModule {
}
