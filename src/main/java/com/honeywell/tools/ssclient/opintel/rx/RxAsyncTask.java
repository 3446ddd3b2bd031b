package com.honeywell.tools.ssclient.opintel.rx;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * T is the input handed to doInBackground, and R is its result handed to onPostExecute.
 */
public abstract class RxAsyncTask<T,R> {

    private CompositeDisposable mCompositeDisposable;

    /**
     * add the subscription to {@link CompositeDisposable}
     * @param subscription RxJava 2 subscription
     */
    public void addDisposable( Disposable subscription) {
        // A disposed CompositeDisposable disposes anything added to it, so a fresh one is made.
        if (mCompositeDisposable == null || mCompositeDisposable.isDisposed())
            mCompositeDisposable = new CompositeDisposable();
        mCompositeDisposable.add(subscription);
    }

    /**
     * safely unsubscribe if necessary
     */
    public void dispose() {
        if(mCompositeDisposable != null ) {
            // clear() rather than dispose(), so the same container can still accept later tasks.
            mCompositeDisposable.clear();
        }
    }

    protected abstract void onPreExecute();
    protected abstract R doInBackground(T param);
    protected abstract void onPostExecute(R result);

    /**
     * when executed, this will automatically subscribe on IO threads allowing you to execute heavy work
     * without causing stutter on the UI Thread
     * @param params is passed by reference into doInBackground
     */
    public final Disposable execute(final T params){
        // RxJava 2 rejects null in just(), so params must not be null.
        return Observable.just(params)
                .map(new Function<T, R>() {
                    @Override
                    public R apply(T t) throws Exception {
                        return doInBackground(t);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        addDisposable(disposable);
                        onPreExecute();
                    }
                })
                .subscribe(new Consumer<R>() {
                    @Override
                    public void accept(R r) throws Exception {
                        onPostExecute(r);
                    }
                });
    }

}
