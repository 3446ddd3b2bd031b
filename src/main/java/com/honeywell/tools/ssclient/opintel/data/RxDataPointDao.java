/*
 * Wraps the blocking calls inherited from DataPointDao in lazy RxJava 2 sources. Calls that give
 * one value (the single-point insert, updates, select by ID, counts and deletes) become a Single
 * built with fromCallable. List queries, the list insert and the two single-point name queries
 * become a Flowable built with generate that emits once and completes. No DAO method runs until a
 * subscriber arrives, and each new subscription runs it again on the subscribing thread, since no
 * scheduler is set here.
 */
package com.honeywell.tools.ssclient.opintel.data;

import com.honeywell.tools.ssclient.opintel.models.DataPoint;

import io.reactivex.Emitter;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.Callable;

public abstract class RxDataPointDao extends DataPointDao {

    /**
     * Subscribing calls insert and emits its Long result as the only success value; an exception
     * thrown by insert reaches the subscriber as an error instead.
     */
    Single<Long>
    insertAsSingle(final DataPoint dataPoint) {
        return Single.fromCallable(
                new Callable<Long>() {
                    @Override public Long call() throws Exception {
                        return insert(dataPoint);
                    }
                });
    }

    /**
     * The list is read when a subscriber arrives, not when this method is called, so changes made
     * to it in between are what gets inserted; subscribing twice runs insert twice.
     */
    Flowable<List<Long>>
    insertAsFlowable(final List<DataPoint> dataPoints) {
        // generate calls this consumer once per downstream request; because it emits one value and
        // completes in the same call, each subscription gets exactly one list and the consumer is
        // not called again.
        return Flowable.generate(
                new Consumer<Emitter<List<Long>>>() {
                    @Override public void
                    accept(Emitter<List<Long>> listEmitter) throws Exception {
                        listEmitter.onNext(insert(dataPoints));
                        // Without onComplete, generate would call the consumer again on the next
                        // request and repeat the insert.
                        listEmitter.onComplete();
                    }
                });
    }

    Single<Integer>
    updateAsSingle(final DataPoint dataPoint) {
        return Single.fromCallable(
                new Callable<Integer>() {
                    @Override public Integer call() throws Exception {
                        return update(dataPoint);
                    }
                });
    }

    /**
     * Same deferred pattern as the single-point overload, passing the whole list to update in one
     * call and emitting the Integer it returns.
     */
    Single<Integer>
    updateAsSingle(final List<DataPoint> dataPoints) {
        return Single.fromCallable(
                new Callable<Integer>() {
                    @Override public Integer call() throws Exception {
                        return update(dataPoints);
                    }
                });
    }

    Single<DataPoint>
    selectByIDAsSingle(final long id) {
        return Single.fromCallable(
                new Callable<DataPoint>() {
                    @Override public DataPoint call() throws Exception {
                        return selectByID(id);
                    }
                });
    }

    /**
     * The whole result of selectByName arrives as one list item, so a subscriber gets one onNext
     * holding every match and then completion, not one item per DataPoint.
     */
    Flowable<List<DataPoint>>
    selectByNameAsFlowable(final String name) {
        return Flowable.generate(
                new Consumer<Emitter<List<DataPoint>>>() {
                    @Override public void
                    accept(Emitter<List<DataPoint>> listEmitter) throws Exception {
                        listEmitter.onNext(selectByName(name));
                        listEmitter.onComplete();
                    }
                });
    }

    Flowable<List<DataPoint>>
    selectByUploadToAsFlowable(final int uploadTo) {
        return Flowable.generate(
                new Consumer<Emitter<List<DataPoint>>>() {
                    @Override public void
                    accept(Emitter<List<DataPoint>> listEmitter) throws Exception {
                        listEmitter.onNext(selectByUploadTo(uploadTo));
                        listEmitter.onComplete();
                    }
                });
    }

    Flowable<List<DataPoint>>
    selectByNotUploadToAsFlowable(final int uploadTo) {
        return Flowable.generate(
                new Consumer<Emitter<List<DataPoint>>>() {
                    @Override public void
                    accept(Emitter<List<DataPoint>> listEmitter) throws Exception {
                        listEmitter.onNext(selectByNotUploadTo(uploadTo));
                        listEmitter.onComplete();
                    }
                });
    }

    Flowable<List<DataPoint>>
    selectByNameAndUploadToAsFlowable(final String name, final int uploadTo) {
        return Flowable.generate(
                new Consumer<Emitter<List<DataPoint>>>() {
                    @Override public void
                    accept(Emitter<List<DataPoint>> listEmitter) throws Exception {
                        listEmitter.onNext(selectByNameAndUploadTo(name, uploadTo));
                        listEmitter.onComplete();
                    }
                });
    }

    /**
     * Unlike the list queries beside it, this Flowable carries one DataPoint per emission, and it
     * still emits once and completes.
     */
    Flowable<DataPoint>
    selectByDataPointNameAndUploadToAsFlowable(final String name, final int uploadTo) {
        return Flowable.generate(
                new Consumer<Emitter<DataPoint>>() {
                    @Override public void
                    accept(Emitter<DataPoint> listEmitter) throws Exception {
                        listEmitter.onNext(selectByDataPointNameAndUploadTo(name, uploadTo));
                        listEmitter.onComplete();
                    }
                });
    }

    Flowable<List<DataPoint>>
    selectByNameAndNotUploadToAsFlowable(final String name, final int uploadTo) {
        return Flowable.generate(
                new Consumer<Emitter<List<DataPoint>>>() {
                    @Override public void
                    accept(Emitter<List<DataPoint>> listEmitter) throws Exception {
                        listEmitter.onNext(selectByNameAndNotUploadTo(name, uploadTo));
                        listEmitter.onComplete();
                    }
                });
    }

    /**
     * Single-point counterpart of selectByNameAndNotUploadToAsFlowable, with the same
     * emit-once-and-complete shape.
     */
    Flowable<DataPoint>
    selectByDataPointNameAndNotUploadToAsFlowable(final String name, final int uploadTo) {
        return Flowable.generate(
                new Consumer<Emitter<DataPoint>>() {
                    @Override public void
                    accept(Emitter<DataPoint> listEmitter) throws Exception {
                        listEmitter.onNext(selectByDataPointNameAndNotUploadTo(name, uploadTo));
                        listEmitter.onComplete();
                    }
                });
    }

    /**
     * Everything selectAll returns arrives as one list emission, so the whole result exists as a
     * single List at once.
     */
    Flowable<List<DataPoint>>
    selectAllAsFlowable() {
        return Flowable.generate(
                new Consumer<Emitter<List<DataPoint>>>() {
                    @Override public void
                    accept(Emitter<List<DataPoint>> listEmitter) throws Exception {
                        listEmitter.onNext(selectAll());
                        listEmitter.onComplete();
                    }
                });
    }

    /**
     * The count is taken at subscription time, so two subscriptions may see different values if
     * the data changes in between.
     */
    Single<Integer>
    getCountOfDataPointsByNameAsSingle(final String name) {
        return Single.fromCallable(
                new Callable<Integer>() {
                    @Override public Integer call() throws Exception {
                        return getCountOfDataPointsByName(name);
                    }
                });
    }

    Single<Integer>
    getCountOfDataPointsByUploadToAsSingle(final int uploadTo) {
        return Single.fromCallable(
                new Callable<Integer>() {
                    @Override public Integer call() throws Exception {
                        return getCountOfDataPointsByUploadTo(uploadTo);
                    }
                });
    }

    Single<Integer>
    deleteAsSingle(final DataPoint dataPoint) {
        return Single.fromCallable(
                new Callable<Integer>() {
                    @Override public Integer call() throws Exception {
                        return delete(dataPoint);
                    }
                });
    }

    /**
     * Deletes every point in the list through one delete call and emits the Integer it returns.
     */
    Single<Integer>
    deleteAsSingle(final List<DataPoint> dataPoints) {
        return Single.fromCallable(
                new Callable<Integer>() {
                    @Override public Integer call() throws Exception {
                        return delete(dataPoints);
                    }
                });
    }

    /**
     * Takes no argument; which points count as synced is decided by deleteSynced, and this only
     * defers it and wraps its Integer result.
     */
    Single<Integer>
    deleteSyncedAsSingle() {
        return Single.fromCallable(
                new Callable<Integer>() {
                    @Override public Integer call() throws Exception {
                        return deleteSynced();
                    }
                });
    }

    /**
     * Defers deleteLessThanID with the captured id, so nothing is deleted until a subscriber
     * arrives.
     */
    Single<Integer>
    deleteLessThanIDAsSingle(final long id) {
        return Single.fromCallable(
                new Callable<Integer>() {
                    @Override public Integer call() throws Exception {
                        return deleteLessThanID(id);
                    }
                });
    }
}
