package com.draretec.voice.mine.model

import com.draretec.voice.voice.lib.ui.contact.MyDressPropContact

/**
 * Model of the dress-prop screen (MyDressPropPresenter); the pages load through
 * MyDressFragmentPresenter, so it has no calls.
 */
class MyDressPropModel : MyDressPropContact.Model
