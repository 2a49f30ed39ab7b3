/*
 * Copies all bytes from an InputStream into a FileOutputStream in 1 KB chunks, then closes both
 * streams and reports through the use case callback. Both streams are closed in the finally block
 * whether or not the copy succeeded.
 */
package com.evvivan.chihiro.arcamera.usecase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copy an input stream to a file.
 */
public class CopyFile extends UseCase<CopyFile.RequestValues, CopyFile.ResponseValue> {
    public static final String IO_EXCEPTION_OCCURS = "IO Exception occurs";

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        byte[] buf = new byte[1024];
        int len;

        try {
            // read returns -1 at end of stream, and the loop also stops on a read of 0 bytes.
            while ((len = requestValues.in.read(buf)) > 0) {
                requestValues.out.write(buf, 0, len);
            }
        } catch (IOException e) {
            getUseCaseCallback().onError(IO_EXCEPTION_OCCURS);
            return;
        } finally {
            // A failure while closing sends onError, and its return skips onSuccess.
            try {
                requestValues.in.close();
                requestValues.out.close();
            } catch (IOException e) {
                getUseCaseCallback().onError(IO_EXCEPTION_OCCURS);
                return;
            }
        }
        getUseCaseCallback().onSuccess(new ResponseValue());
    }

    public static class RequestValues implements UseCase.RequestValues {
        private InputStream in;
        private FileOutputStream out;

        public RequestValues(InputStream in, FileOutputStream out) {
            this.in = in;
            this.out = out;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
    }
}
