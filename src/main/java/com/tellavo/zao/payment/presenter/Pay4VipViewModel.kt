/*
 * Loads the user's VIP status and purchasable products from PaymentApi and exposes them as
 * LiveData, with the user's current product choice. refreshPayStatus fetches on the IO dispatcher,
 * then writes all three values on the main dispatcher. The VIP status LiveData lives in the
 * companion object, so every instance shares it.
 */
package com.tellavo.zao.payment.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.common.awaitResult
import com.tellavo.zao.mvp.BaseSubscriber
import com.tellavo.zao.payment.api.PaymentApi
import com.tellavo.zao.payment.model.UserProduct
import com.tellavo.zao.payment.model.UserVipInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Pay4VipViewModel : ViewModel() {

    companion object {
        @JvmField
        val payStatusLiveData: MutableLiveData<UserVipInfo> = MutableLiveData()
    }

    private val api: PaymentApi by lazy {
        ApiClient.createService(
            PaymentApi::class.java
        )
    }
    private val productsLiveData: MutableLiveData<List<UserProduct>> = MutableLiveData()
    private val selectedProductLiveData: MutableLiveData<UserProduct> = MutableLiveData()

    val products: LiveData<List<UserProduct>>
        get() = productsLiveData
    val selectedProduct: LiveData<UserProduct>
        get() = selectedProductLiveData

    suspend fun refreshPayStatus(): LiveData<UserVipInfo>? {
        // A thrown error goes to ErrorHandler and, like a response without data, makes the method
        // return null without touching any LiveData.
        val product = withContext(Dispatchers.IO) {
            try {
                val resp = awaitResult(api.userInfo.toObservable())
                return@withContext resp?.data
            } catch (e: Throwable) {
                BaseSubscriber.ErrorHandler.handleError(e)
            }
            null
        } ?: return null

        withContext(Dispatchers.Main) {
            payStatusLiveData.value = product.vipInfo
            // The selection resets to the first product, or to null when the list is empty or
            // missing.
            selectedProductLiveData.value = product.products?.firstOrNull()
            productsLiveData.value = product.products
        }
        return payStatusLiveData
    }

    fun selectProduct(product: UserProduct) {
        selectedProductLiveData.postValue(product)
    }
}
