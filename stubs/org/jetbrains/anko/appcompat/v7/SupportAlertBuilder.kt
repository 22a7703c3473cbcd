// Stand-in for Anko appcompat-v7-commons' Appcompat alert factory: only the member this project
// calls. The dialog is the framework AlertDialog, which takes the support AlertDialog's role here.
package org.jetbrains.anko.appcompat.v7

import android.app.AlertDialog
import android.content.Context
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.AlertBuilderFactory
import org.jetbrains.anko.AndroidAlertBuilder

val Appcompat: AlertBuilderFactory<AlertDialog> = { context: Context -> AndroidAlertBuilder(context) }
