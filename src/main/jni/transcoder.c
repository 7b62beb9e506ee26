/*
 * The native part of com.galnorex.format.Transcoder ("game"): transcodes a movie that libavformat
 * can read (the Motion-JPEG .mov files that MOVWriter writes) into a VP8 WebM file at the movie's
 * frame rate, and reports the fraction done through Transcoder.onProgressUpdate(float).
 */
#include <jni.h>

#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/imgutils.h>
#include <libswscale/swscale.h>

struct transcode_state {
	JNIEnv *env;
	jclass transcoder;
	jmethodID on_progress;
	AVFormatContext *out;
	AVCodecContext *encoder;
	AVPacket *packet;
	long frames_done;
	long frame_count;
};

/* Sends one frame (NULL to flush) to the encoder and writes every packet it gives back. */
static int encode(struct transcode_state *s, AVFrame *frame)
{
	int ret = avcodec_send_frame(s->encoder, frame);
	while (ret >= 0) {
		ret = avcodec_receive_packet(s->encoder, s->packet);
		if (ret == AVERROR(EAGAIN) || ret == AVERROR_EOF)
			return 0;
		if (ret < 0)
			break;
		av_packet_rescale_ts(s->packet, s->encoder->time_base, s->out->streams[0]->time_base);
		s->packet->stream_index = 0;
		ret = av_interleaved_write_frame(s->out, s->packet);
	}
	return ret;
}

static void report_progress(struct transcode_state *s)
{
	float progress = s->frame_count > 0 ? (float) s->frames_done / s->frame_count : 0.0f;
	if (progress > 1.0f)
		progress = 1.0f;
	(*s->env)->CallStaticVoidMethod(s->env, s->transcoder, s->on_progress, progress);
	if ((*s->env)->ExceptionCheck(s->env)) {
		/* a failed notification update does not stop the export */
		(*s->env)->ExceptionDescribe(s->env);
		(*s->env)->ExceptionClear(s->env);
	}
}

/* Converts each decoded frame to the encoder's size and pixel format and encodes it. */
static int decode(struct transcode_state *s, AVCodecContext *decoder, AVPacket *packet,
		AVFrame *decoded, AVFrame *converted, struct SwsContext **scaler)
{
	int ret = avcodec_send_packet(decoder, packet);
	while (ret >= 0) {
		ret = avcodec_receive_frame(decoder, decoded);
		if (ret == AVERROR(EAGAIN) || ret == AVERROR_EOF)
			return 0;
		if (ret < 0)
			return ret;
		*scaler = sws_getCachedContext(*scaler, decoded->width, decoded->height, decoded->format,
				s->encoder->width, s->encoder->height, s->encoder->pix_fmt, SWS_BICUBIC, NULL, NULL, NULL);
		if (*scaler == NULL || av_frame_make_writable(converted) < 0)
			return AVERROR(ENOMEM);
		sws_scale(*scaler, (const uint8_t * const *) decoded->data, decoded->linesize, 0, decoded->height,
				converted->data, converted->linesize);
		converted->pts = s->frames_done;
		av_frame_unref(decoded);
		ret = encode(s, converted);
		s->frames_done++;
		report_progress(s);
	}
	return ret;
}

static jboolean transcode(struct transcode_state *s, const char *source, const char *destination)
{
	AVFormatContext *in = NULL;
	AVCodecContext *decoder = NULL;
	const AVCodec *decoder_codec = NULL;
	const AVCodec *encoder_codec;
	AVPacket *packet = av_packet_alloc();
	AVFrame *decoded = av_frame_alloc();
	AVFrame *converted = av_frame_alloc();
	struct SwsContext *scaler = NULL;
	AVStream *in_stream, *out_stream;
	AVRational frame_rate;
	int video, ret = -1, header_written = 0;

	s->packet = av_packet_alloc();
	if (packet == NULL || decoded == NULL || converted == NULL || s->packet == NULL)
		goto end;
	if (avformat_open_input(&in, source, NULL, NULL) < 0 || avformat_find_stream_info(in, NULL) < 0)
		goto end;
	video = av_find_best_stream(in, AVMEDIA_TYPE_VIDEO, -1, -1, &decoder_codec, 0);
	if (video < 0)
		goto end;
	in_stream = in->streams[video];
	frame_rate = av_guess_frame_rate(in, in_stream, NULL);
	if (frame_rate.num <= 0 || frame_rate.den <= 0)
		goto end;
	s->frame_count = in_stream->nb_frames;

	decoder = avcodec_alloc_context3(decoder_codec);
	if (decoder == NULL || avcodec_parameters_to_context(decoder, in_stream->codecpar) < 0
			|| avcodec_open2(decoder, decoder_codec, NULL) < 0)
		goto end;

	encoder_codec = avcodec_find_encoder(AV_CODEC_ID_VP8);
	if (encoder_codec == NULL
			|| avformat_alloc_output_context2(&s->out, NULL, "webm", destination) < 0)
		goto end;
	s->encoder = avcodec_alloc_context3(encoder_codec);
	if (s->encoder == NULL)
		goto end;
	s->encoder->width = decoder->width;
	s->encoder->height = decoder->height;
	s->encoder->pix_fmt = AV_PIX_FMT_YUV420P;
	s->encoder->time_base = av_inv_q(frame_rate);
	s->encoder->framerate = frame_rate;
	s->encoder->bit_rate = 2000000;
	if (s->out->oformat->flags & AVFMT_GLOBALHEADER)
		s->encoder->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
	if (avcodec_open2(s->encoder, encoder_codec, NULL) < 0)
		goto end;

	out_stream = avformat_new_stream(s->out, NULL);
	if (out_stream == NULL || avcodec_parameters_from_context(out_stream->codecpar, s->encoder) < 0)
		goto end;
	out_stream->time_base = s->encoder->time_base;

	converted->format = s->encoder->pix_fmt;
	converted->width = s->encoder->width;
	converted->height = s->encoder->height;
	if (av_frame_get_buffer(converted, 0) < 0)
		goto end;

	if (avio_open(&s->out->pb, destination, AVIO_FLAG_WRITE) < 0
			|| avformat_write_header(s->out, NULL) < 0)
		goto end;
	header_written = 1;

	while ((ret = av_read_frame(in, packet)) >= 0) {
		if (packet->stream_index == video)
			ret = decode(s, decoder, packet, decoded, converted, &scaler);
		av_packet_unref(packet);
		if (ret < 0)
			goto end;
	}
	ret = decode(s, decoder, NULL, decoded, converted, &scaler);
	if (ret >= 0)
		ret = encode(s, NULL);
	if (ret >= 0 && s->frames_done == 0)
		ret = -1;

end:
	if (header_written && av_write_trailer(s->out) < 0)
		ret = -1;
	if (s->out != NULL) {
		if (s->out->pb != NULL)
			avio_closep(&s->out->pb);
		avformat_free_context(s->out);
	}
	sws_freeContext(scaler);
	avcodec_free_context(&s->encoder);
	avcodec_free_context(&decoder);
	avformat_close_input(&in);
	av_frame_free(&converted);
	av_frame_free(&decoded);
	av_packet_free(&packet);
	av_packet_free(&s->packet);
	return ret >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galnorex_format_Transcoder_transcode(JNIEnv *env, jclass transcoder,
		jstring sourceFilePath, jstring destFilePath)
{
	struct transcode_state s = { env, transcoder, NULL, NULL, NULL, NULL, 0, 0 };
	const char *source, *destination;
	jboolean success = JNI_FALSE;

	if (sourceFilePath == NULL || destFilePath == NULL)
		return JNI_FALSE;
	s.on_progress = (*env)->GetStaticMethodID(env, transcoder, "onProgressUpdate", "(F)V");
	if (s.on_progress == NULL)
		return JNI_FALSE;
	source = (*env)->GetStringUTFChars(env, sourceFilePath, NULL);
	destination = (*env)->GetStringUTFChars(env, destFilePath, NULL);
	if (source != NULL && destination != NULL) {
		av_log_set_level(AV_LOG_ERROR);
		success = transcode(&s, source, destination);
	}
	if (source != NULL)
		(*env)->ReleaseStringUTFChars(env, sourceFilePath, source);
	if (destination != NULL)
		(*env)->ReleaseStringUTFChars(env, destFilePath, destination);
	return success;
}
