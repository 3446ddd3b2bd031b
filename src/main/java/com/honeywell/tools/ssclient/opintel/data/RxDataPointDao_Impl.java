package com.honeywell.tools.ssclient.opintel.data;

import androidx.room.RoomDatabase;

import com.honeywell.tools.ssclient.opintel.models.DataPoint;

import java.util.Collections;
import java.util.List;

/**
 * Room-backed RxDataPointDao. The blocking queries are those of DataPointDao_Impl over the same
 * database; the Rx wrappers come from RxDataPointDao.
 */
public final class RxDataPointDao_Impl extends RxDataPointDao {
  private final DataPointDao_Impl __dao;

  public RxDataPointDao_Impl(RoomDatabase __db) {
    this.__dao = new DataPointDao_Impl(__db);
  }

  @Override public long insert(final DataPoint obj) { return __dao.insert(obj); }

  @Override public List<Long> insert(final List<DataPoint> obj) { return __dao.insert(obj); }

  @Override public int update(final DataPoint obj) { return __dao.update(obj); }

  @Override public int update(final List<DataPoint> obj) { return __dao.update(obj); }

  @Override public int delete(final DataPoint obj) { return __dao.delete(obj); }

  @Override public int delete(final List<DataPoint> obj) { return __dao.delete(obj); }

  @Override public void deleteDataPoints() { __dao.deleteDataPoints(); }

  @Override List<DataPoint> selectAll() { return __dao.selectAll(); }

  @Override DataPoint selectByID(final long id) { return __dao.selectByID(id); }

  @Override List<DataPoint> selectByUploadTo(final int uploadTo) { return __dao.selectByUploadTo(uploadTo); }

  @Override List<DataPoint> selectByNotUploadTo(final int uploadTo) { return __dao.selectByNotUploadTo(uploadTo); }

  @Override List<DataPoint> selectByName(final String name) { return __dao.selectByName(name); }

  @Override int deleteLessThanID(final long id) { return __dao.deleteLessThanID(id); }

  @Override
  List<DataPoint> selectByNameAndNotUploadTo(final String name, final int uploadTo) {
    return __dao.selectByNameAndNotUploadTo(name, uploadTo);
  }

  @Override
  List<DataPoint> selectByNameAndUploadTo(final String name, final int uploadTo) {
    return __dao.selectByNameAndUploadTo(name, uploadTo);
  }

  @Override int getCountOfDataPointsByName(final String name) { return __dao.getCountOfDataPointsByName(name); }

  @Override int getCountOfDataPointsByUploadTo(final int uploadTo) { return __dao.getCountOfDataPointsByUploadTo(uploadTo); }

  @Override int deleteSynced() { return __dao.deleteSynced(); }

  @Override
  DataPoint selectByDataPointNameAndUploadTo(final String name, final int uploadTo) {
    return __dao.selectByDataPointNameAndUploadTo(name, uploadTo);
  }

  @Override
  DataPoint selectByDataPointNameAndNotUploadTo(final String name, final int uploadTo) {
    return __dao.selectByDataPointNameAndNotUploadTo(name, uploadTo);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
