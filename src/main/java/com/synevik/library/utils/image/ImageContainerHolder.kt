package com.synevik.library.utils.image

/** Marks a view or holder whose content is an image (message image and video parts). */
interface ImageContainerHolder
