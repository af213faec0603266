/*
 * Holds a Game reference and handles dialog clicks with an empty body, so clicking any button does
 * nothing.
 */
package com.lanveria.engineddz;

import android.content.DialogInterface;

class GameDialogClickListener implements DialogInterface.OnClickListener 
{
        final Game game;
        GameDialogClickListener(Game game)
        {
                this.game = game;
        }

        @Override
        public void onClick(DialogInterface dialog, int whichButton){
        }
}
