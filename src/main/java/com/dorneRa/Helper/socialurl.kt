/*
 * Holds social and signup links, choosing each one from two options by comparing
 * Constants.APP_TYPE.
 */
package com.dorneRa.Helper

class socialurl {

    // Social links differ per app flavor
    companion object{
        /**
         * This link is the same for every app type.
         */
        val TUTORIALURL = "https://www.brand-beta.example/pages/tutorial"

         /**
          * Uses an exact, case-sensitive match on "iradar", so any other value gets the second
          * link; the choice is made once, when the companion is initialized.
          */
         val FACEBOOK_URL = if (Constants.APP_TYPE == "iradar") "https://www.facebook.com/pg/BrandAlphaPage" else "https://www.facebook.com/BrandBetaPage"

        /**
         * Declared var, so other code may reassign it later.
         */
        var FACEBOOK_PAGE_ID = if (Constants.APP_TYPE == "iradar") "BrandAlphaPage" else "Brandbetapage"

        var TwiTTER_URL = if (Constants.APP_TYPE == "iradar") "https://twitter.com/BrandAlphaHq/" else "https://twitter.com/brandbetahq/"

        var  NEWS_LATER = if (Constants.APP_TYPE == "iradar") "https://www.brand-alpha.example/pages/email-sign-up" else "https://www.brand-beta.example/pages/vipsignup"

        var YOUTUBE_URL = if (Constants.APP_TYPE == "iradar") "https://www.youtube.com/channel/UC0000000000000000000000/ " else "https://www.youtube.com/user/BrandBetaVideos/ "

    }

}
