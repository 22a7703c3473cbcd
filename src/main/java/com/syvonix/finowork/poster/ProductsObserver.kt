/*
 * Routes each page of Products from the view model into the product list. A page numbered 0 shows
 * the empty layout when it has no content; otherwise it replaces the adapter's list and resets the
 * shared scroll listener. Any later page is appended, and an empty later page turns auto-loading
 * off.
 */
package com.syvonix.finowork.poster

import com.syvonix.finochat.widget.EndlessScrollListener
import com.syvonix.finowork.model.Products
import kotlin.jvm.internal.Ref
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

internal class ProductsObserver(private val statusLayout: StatusLayoutManager,
                                private val adapter: ProductsActivity.ProductAdapter,
                                private val endless: Ref.ObjectRef<EndlessScrollListener?>)
    : (Products) -> Unit {
    override fun invoke(products: Products) {
        if (products.number == 0) {
            if (products.content.isEmpty()) {
                statusLayout.showEmptyLayout()
            } else {
                adapter.setProducts(products.content)
                endless.element!!.reset()
            }
        } else {
            adapter.addProducts(products.content)
            endless.element!!.setAutoLoadEnabled(products.content.isNotEmpty())
        }
    }
}
